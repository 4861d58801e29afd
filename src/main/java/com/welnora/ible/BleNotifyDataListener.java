package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 介面：設定 BLE 設備 NotifyData 事件
 */
public interface BleNotifyDataListener {
	/**
	 * 更改 BLE 裝置廣播功能完成事件
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param descriptor BLE 裝置之 Descriptor 物件
	 * @param status 更改後 BLE 裝置之狀態
	 */
	public void onBleSetNotifyDone(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
	/**
	 * BLE 裝置收到廣播資料之通知
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param characteristic 此次廣播資料之 characteristic 物件
	 */
	public void onBleNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	/**
	 * 實際執行設定 BLE 裝置廣播資料功能失敗時執行之函式
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onBleNotifyAccessFail(int status);
}
