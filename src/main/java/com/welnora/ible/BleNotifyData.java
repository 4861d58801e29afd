package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * 介面：存取 BLE 設備之 NotifyData 功能，此功能可將 BLE 設備需廣播資料傳送
 */
public class BleNotifyData implements BleAccessListener {
	private static final String logTag = BleReadData.class.getSimpleName();
	private String characteristicUuid = "";		// 傳送資料之 Characteristic UUID 值。
    private BleAccess bleAccess = null;			// 已建立連線之 BLE 裝置可操作物件
    private BleNotifyDataListener notifyListener = null;
    private boolean enable = false;

    /**
     * 建構子
     * @param bleAccess 已建立連線之 BLE 裝置可操作物件
     */
    public BleNotifyData(BleAccess bleAccess) {
		this.bleAccess = bleAccess;
    }
    
    /**
     * 讓 BLE 設備執行設定資料可傳送廣播功能。
     * @param serviceUuid 設定 BLE 裝置廣播的 Service UUID 值。
     * @param characteristicUuid 設定 BLE 裝置傳送資料之 Characteristic UUID 值。
     * @param enable 禁能(false)/賦能(true) BLE 裝置可廣播資料
     * @param listener BLE 裝置之 notify 事件
     */
    public void NotifyCharacteristic(String serviceUuid, String characteristicUuid, boolean enable, BleNotifyDataListener listener) {
    	if (listener == null) {
    		Log.e(logTag, "ERROR : Listener cannot be null.");
        }
        else if (bleAccess == null) {
        	listener.onBleNotifyAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else if (this.bleAccess.GetBleGatt() == null) {
        	listener.onBleNotifyAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else {
        	// Stores the characteristic and the enable flag, then asks BleAccess for the service.
        	// The work continues in onGetBleService or onGetBleServiceFail, and notifications
        	// reach the listener from here on, before setup finishes.
        	notifyListener = listener;
        	this.characteristicUuid = characteristicUuid;
        	bleAccess.SetNotifyListener(listener);
        	this.enable = enable;
        	this.bleAccess.GetBleService(serviceUuid, this);
        }
    }
    
	/**
	 * (ble interface) 實際執行設定 BLE 裝置廣播資料功能。
	 * 
	 * @param gatt BLE 裝置之 BluetoothGatt 物件
	 * @param service BLE 裝置之 BluetoothGattService 物件
	 */
	public void onGetBleService(BluetoothGatt gatt, BluetoothGattService service) {
		if (bleAccess == null) {
			if (notifyListener != null) {
				notifyListener.onBleNotifyAccessFail(BluetoothGatt.GATT_FAILURE);
			}
        }
        else if (gatt.equals(bleAccess.GetBleGatt())) {
        	BluetoothGattCharacteristic tChar = null;

			if (service != null) {
        		// The characteristic UUID is parsed as given, so a malformed string throws
        		// IllegalArgumentException.
        		tChar = service.getCharacteristic(UUID.fromString(this.characteristicUuid));
        		
        		// enable/disable; a characteristic the service lacks is a failure.
        		if (tChar == null || !gatt.setCharacteristicNotification(tChar, this.enable)) {
        			if (notifyListener != null) {
        				notifyListener.onBleNotifyAccessFail(BluetoothGatt.GATT_FAILURE);
        			}
        			return;
        		}
        		// The client characteristic configuration descriptor (0x2902) takes the enable or
        		// disable value; a characteristic without it falls through to the failure below.
        		BluetoothGattDescriptor descriptor = tChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        		int charaProp = tChar.getProperties();
        	    // Indication wins when both properties are set.
        	    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
        	    	Log.d(logTag, "Characteristic (" + tChar.getUuid() + ") is INDICATE");
        	    	// tChar has indicate property
        	    	if (descriptor != null) {
	        	    	descriptor.setValue(this.enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	        	    	// Success is reported later through onBleSetNotifyDone, via
	        	    	// BleAccess.onDescriptorWrite; a write the stack does not take fails below.
	        	    	if (gatt.writeDescriptor(descriptor)) {
	        	    		return;
	        	    	}
        	    	}
        	    }
        	    else {
        	    	Log.d(logTag, "Characteristic (" + tChar.getUuid() + ") is NOTIFY");
        	    	// tChar has no indicate property
        	    	if (descriptor != null) {
	        	    	descriptor.setValue(this.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	        	    	if (gatt.writeDescriptor(descriptor)) {
	        	    		return;
	        	    	}
        	    	}
        	    }
        	}

        	// Every path that did not write a descriptor reports a failure.
        	if (notifyListener != null) {
        		notifyListener.onBleNotifyAccessFail(BluetoothGatt.GATT_FAILURE);
        	}
        }
	}

	/**
	 * (ble interface) 當設定 BLE 裝置廣播資料功能失敗時執行之函式
	 * 
	 * @param status BLE 裝置之錯誤碼
	 */
	public void onGetBleServiceFail(int status) {
		if (notifyListener != null) {
			notifyListener.onBleNotifyAccessFail(status);
		}
	}
}
