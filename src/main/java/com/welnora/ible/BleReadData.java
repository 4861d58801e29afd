package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * 介面：存取 BLE 設備之 ReadData 功能
 */
public class BleReadData implements BleAccessListener {
	private static final String logTag = BleReadData.class.getSimpleName();
	private String characteristicUuid = "";		// 欲讀取資料之 Characteristic UUID 值。
    private BleAccess bleAccess = null;			// 已建立連線之 BLE 裝置可操作物件
    private BleReadDataListener readListener = null;
    
    /**
     * 建構子
     * @param bleAccess 已建立連線之 BLE 裝置可操作物件
     */
    public BleReadData(BleAccess bleAccess) {
		this.bleAccess = bleAccess;
    }
    
    /**
     * 讓 BLE 設備執行讀取 Characteristic 資料功能。
     * @param serviceUuid 設定 BLE 裝置欲讀取資料之 Service UUID 值。
     * @param characteristicUuid 設定 BLE 裝置欲讀取資料之 Characteristic UUID 值。
     * @param listener 提供讀取資料事件函式供媒合 BLE 裝置可讀取資料功能
     */
    public void ReadCharacteristic(String serviceUuid, String characteristicUuid, BleReadDataListener listener) {
        if (listener == null) {
        	Log.e(logTag, "ERROR : Listener cannot be null.");
        }
        else if (bleAccess == null) {
        	listener.onBleReadAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else if (this.bleAccess.GetBleGatt() == null) {
        	listener.onBleReadAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else {
        	// The request is stored and continued in onGetBleService, once the read in flight has
        	// ended. The listener is then installed on bleAccess so it receives the read result.
        	this.readListener = listener;
        	this.characteristicUuid = characteristicUuid;
        	this.bleAccess.StartRead(new Runnable() {
        		public void run() {
        			bleAccess.SetReadListener(listener);
        			bleAccess.GetBleService(serviceUuid, BleReadData.this);
        		}
        	});
        }
    }
    
	/**
	 * (ble interface) 實際執行讀取 BLE 裝置資料之功能。
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param service BLE 裝置之 BluetoothGattService 物件
	 */
	public void onGetBleService(BluetoothGatt gatt, BluetoothGattService service) {
		if (bleAccess == null) {
			if (readListener != null) {
				readListener.onBleReadAccessFail(BluetoothGatt.GATT_FAILURE);
			}
        }
        else if (gatt.equals(bleAccess.GetBleGatt())) {
        	if (service != null) {
        		// The characteristic UUID is parsed as given, without upper-casing. The read
        		// outcome arrives through onBleReadData or onBleReadDataFail; a read not sent ends now
        		// and is reported as an access failure.
        		if (!gatt.readCharacteristic(service.getCharacteristic(UUID.fromString(this.characteristicUuid)))) {
        			bleAccess.EndRead();
        			if (readListener != null) {
        				readListener.onBleReadAccessFail(BluetoothGatt.GATT_FAILURE);
        			}
        		}
        	}
        	else {
        		bleAccess.EndRead();
        		if (readListener != null) {
        			readListener.onBleReadAccessFail(BluetoothGatt.GATT_FAILURE);
        		}
        	}
        }
        else {
        	bleAccess.EndRead();
        }
	}
	
	/**
	 * (ble interface) 當取得 BLE 裝置 Service 失敗時執行之函式
	 * 
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onGetBleServiceFail(int status) {
		bleAccess.EndRead();
		if (readListener != null) {
			readListener.onBleReadAccessFail(status);
		}
	}
}
