/*
 * Receives a decoded heart rate with its timestamp, or an integer error code on failure.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

public interface WiHeartRateListener {
	public void onGetCurHeartRate(BluetoothGattCharacteristic characteristic, int nRate, Date theDate);
	public void onGetCurHeartRateFail(int nError);
}
