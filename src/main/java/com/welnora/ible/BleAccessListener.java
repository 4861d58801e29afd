package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

/**
 * When BleAccess onGetBleService done, called listener.
 */
public interface BleAccessListener {
	/**
	 * Get Ble device's service successful.
	 * @param gatt
	 * @param service
	 */
	public void onGetBleService(BluetoothGatt gatt, BluetoothGattService service);
	
	/**
	 * Get Ble device's service fail.
	 * @param status
	 */
	public void onGetBleServiceFail(int status);
}
