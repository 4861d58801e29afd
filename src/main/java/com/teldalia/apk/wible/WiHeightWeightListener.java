package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives height (fData1) and weight (fData2) from reads, plus write outcomes.
 */
public interface WiHeightWeightListener {
	public void onGetHeightWeight(BluetoothGattCharacteristic characteristic, float fData1, float fData2);
	public void onGetHeightWeightFail(int nError);
	public void onSetHeightWeight(BluetoothGattCharacteristic characteristic);
	public void onSetHeightWeightFail(int nError);
}
