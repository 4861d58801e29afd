package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Listener of WiBatteryLife class
 * 
 */
public interface  WiBatteryLifeListener 
{
	/**
	 * Get the battery life from smart watch successfully.
	 * 
	 * @param characteristic
	 * @param remainBatteryLife Remaining battery level reported by the device.
	 *  
	 */
	public void onGetBatteryLife(BluetoothGattCharacteristic characteristic, int remainBatteryLife);
	
	/**
	 * Failed to get the battery life from smart watch.
	 * 
	 * @param errorCode Error code. It shows the reason of failure.
	 */
	public void onGetBatteryLifeFail(int errorCode);
}
