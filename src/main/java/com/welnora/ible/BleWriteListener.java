package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 介面：設定 BLE 設備之 WriteData 功能事件
 */
public interface BleWriteListener {
	/**
	 * 設定 BLE 裝置傳送資料後其回復資料之後事件
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param characteristic 此次傳送資料之 characteristic 物件
	 */
	public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	/**
	 * 執行 BLE 裝置傳送資料後其實際動作失敗後之事件
	 * @param characteristic 此次傳送資料之 characteristic 物件
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status);
	/**
	 * 執行 BLE 裝置傳送資料後其存取 BLE 裝置 API 失敗後之事件
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onBleWriteAccessFail(int status);
}
