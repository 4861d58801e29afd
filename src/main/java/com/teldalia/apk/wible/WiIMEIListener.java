/*
 * Receives the IMEI text read from the device, or an error code.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WiIMEIListener {
	public void onGetIMEI(BluetoothGattCharacteristic characteristic, String strData);
	public void onGetIMEIFail(int nError);
}
