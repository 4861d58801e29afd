/*
 * Callback contract for reading and writing a device date-time over Bluetooth GATT: success
 * methods carry the characteristic, and failures carry an integer error code.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

public interface WiDateTimeListener {
	public void onGetDateTime(BluetoothGattCharacteristic characteristic, Date dateData);
	public void onGetDateTimeFail(int nError);
	public void onSetDateTime(BluetoothGattCharacteristic characteristic);
	public void onSetDateTimeFail(int nError);
}
