package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Listener of WiAccount class
 * 
 */
public interface  WiAccountListener 
{
	/**
	 * Get the account info from smart watch successfully.
	 * 
	 * @param characteristic
	 * @param strAccount
	 */
	public void onGetAccount(BluetoothGattCharacteristic characteristic, String strAccount);
	
	/**
	 * Failed to get the account info from smart watch.
	 * 
	 * @param errorCode
	 */
	public void onGetAccountFail(int errorCode);
	
	/**
	 * Set the account info from smart watch successfully.
	 * 
	 * @param characteristic
	 */
	public void onSetAccount(BluetoothGattCharacteristic characteristic);
	
	/**
	 * Failed to set the account info from smart watch.
	 * 
	 * @param errorCode
	 */
	public void onSetAccountFail(int errorCode);
}
