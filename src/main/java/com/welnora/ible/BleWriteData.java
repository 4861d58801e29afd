package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * 介面：存取 BLE 設備之 WriteData 功能
 */
public class BleWriteData implements BleAccessListener {
	private static final String logTag = BleWriteData.class.getSimpleName();
	private String characteristicUuid = "";			// 欲傳送資料之 Characteristic UUID 值。
    private BleAccess bleAccess = null;				// 已建立連線之 BLE 裝置可操作物件
    private BleWriteListener writeListener = null;	// BLE 裝置傳送資料後其回復資料之後事件
    private byte[] value = null;					// 欲傳送資料內容

    /**
     * 建構子
     * @param bleAccess 已建立連線之 BLE 裝置可操作物件
     */
    public BleWriteData(BleAccess bleAccess) {
		this.bleAccess = bleAccess;
    }
    
    /**
     * 讓 BLE 設備執行欲傳送至 BLE 裝置廣播功能。
     * @param value 欲執行傳送資料內容
     * @param serviceUuid 設定 BLE 裝置傳送資料之 Service UUID 值。
     * @param characteristicUuid 設定 BLE 裝置傳送資料之 Characteristic UUID 值。
     * @param listener 
     */
    public void WriteCharacteristicData(byte[] value, String serviceUuid, String characteristicUuid, BleWriteListener listener) {
    	if (listener == null) {
    		Log.e(logTag, "ERROR : Listener cannot be null.");
        }
        else if (bleAccess == null) {
        	listener.onBleWriteAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else if (this.bleAccess.GetBleGatt() == null) {
        	listener.onBleWriteAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else {
        	// One request at a time: value and characteristicUuid are held until the service
        	// lookup answers, and a later call replaces them.
        	writeListener = listener;
        	this.characteristicUuid = characteristicUuid;
        	this.value = value;
        	bleAccess.SetWriteListener(listener);
        	this.bleAccess.GetBleService(serviceUuid, this);
        }
    }
    
	/**
	 * (ble interface) 實際執行寫入資料至 BLE 裝置之功能。
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param service BLE 裝置之 BluetoothGattService 物件
	 */
	public void onGetBleService(BluetoothGatt gatt, BluetoothGattService service) {
		if (bleAccess == null) {
			if (writeListener != null) {
				writeListener.onBleWriteAccessFail(BluetoothGatt.GATT_FAILURE);
			}
        }
        else {
        	// Unlike the read path, a different gatt or a null service is reported as an access
        	// failure.
        	if (gatt.equals(bleAccess.GetBleGatt()) && service != null) {
        		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(this.characteristicUuid.toUpperCase()));
	        	// A missing characteristic falls through to the access failure below.
	        	if (characteristic != null) {
	        		characteristic.setValue(value);
	        		// The default write type asks for a response, so the outcome comes back
	        		// through onCharacteristicWrite to onBleWrite or onBleWriteFail. A write the
	        		// stack does not take falls through to the access failure below.
	        		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	        		if (gatt.writeCharacteristic(characteristic)) {
	        			return;
	        		}
	        	}
        	} 
        	
	        if (writeListener != null) {
				writeListener.onBleWriteAccessFail(BluetoothGatt.GATT_FAILURE);
			}
        }
	}
	
	
	/**
	 * (ble interface) 當取得 BLE 裝置 Service 失敗時執行之函式
	 * 
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onGetBleServiceFail(int status) {
		if (writeListener != null) {
			writeListener.onBleWriteAccessFail(status);
		}
	}
}
