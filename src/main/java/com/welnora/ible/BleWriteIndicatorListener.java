/*
 * Receives BleWriteIndicator's results: write done or failed, data arriving from the
 * characteristic, and access failures from either the notify setup or the write.
 */
package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 介面：(測試)設定 BLE 設備之 WriteIndicator 功能事件
 */
public interface BleWriteIndicatorListener {
	public void onBleWriteIndicatorDone(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	public void onBleWriteIndicatorFail(BluetoothGattCharacteristic characteristic, int status);
	public void onBleWriteIndicatorAccessFail(int status);
	public void onBleIndicatorData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
