package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 介面：設定 BLE 設備 ReadData 事件
 */
public interface BleReadDataListener {
	/**
	 * 當設定 BLE 讀取事件成功，所跟隨的事件函式
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param characteristic 此次讀取資料之 characteristic 物件
	 */
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	/**
	 * 執行 BLE 讀取資料動作發生錯誤，所跟隨的事件函式
	 * @param characteristic 此次讀取資料之 characteristic 物件
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status);
	/**
	 * 發生 BLE 存取物件之錯誤，所跟隨的事件函式
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onBleReadAccessFail(int status);
}
