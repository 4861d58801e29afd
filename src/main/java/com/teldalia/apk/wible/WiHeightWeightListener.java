package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives height (fHeight) and weight (fWeight) from reads, plus write outcomes.
 */
public interface WiHeightWeightListener {
	public void onGetHeightWeight(BluetoothGattCharacteristic characteristic, float fHeight, float fWeight);
	public void onGetHeightWeightFail(int nError);
	public void onSetHeightWeight(BluetoothGattCharacteristic characteristic);
	public void onSetHeightWeightFail(int nError);
}
