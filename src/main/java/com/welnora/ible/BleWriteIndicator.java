/*
 * Enables indications or notifications on one characteristic through BleNotifyData and, once the
 * descriptor write succeeds, writes data to it through BleWriteData, passing both kinds of results
 * to one BleWriteIndicatorListener. The first WriteIndicatorData call holds its data and arguments
 * until onBleSetNotifyDone fires; later calls write at once, reusing the same writeData. The class
 * itself is the listener for both helpers, so their events come back here and are forwarded.
 */
package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

/**
 * 介面：(測試)存取 BLE 設備之 WriteIndicator 功能
 */
public class BleWriteIndicator implements BleNotifyDataListener, BleWriteListener {
	private static final String logTag = BleWriteIndicator.class.getSimpleName();
    private BleAccess bleAccess = null;
    private BleWriteData writeData = null;
    private BleNotifyData notifyData = null;
    private BleWriteIndicatorListener indicatorListener = null;
    
    /**
     * Held from the first WriteIndicatorData call until onBleSetNotifyDone writes them; cleared by
     * any later call.
     */
    private byte[] indicatorData = null;
    private String serviceUuid = null;
    private String characteristicUuid = null;

    public BleWriteIndicator(BleAccess bleAccess) {
		this.bleAccess = bleAccess;
    }
    
    /**
     * Does nothing until WriteIndicatorData has run once. Only a failed disable reaches the
     * listener, as onBleWriteIndicatorAccessFail.
     */
    public void RemoveIndicatorNotify(String serviceUuid, String characteristicUuid) {
    	if (this.notifyData != null) {
    		this.notifyData.NotifyCharacteristic(serviceUuid, characteristicUuid, false, this);
    	}
    }
    
    public void WriteIndicatorData(byte[] data, String serviceUuid, String characteristicUuid, BleWriteIndicatorListener listener) {
    	if (listener == null) {
    		Log.e(logTag, "ERROR : Listener cannot be null.");
        }
        else if (bleAccess == null) {
        	listener.onBleWriteIndicatorAccessFail(BluetoothGatt.GATT_FAILURE);
        }
        else {
        	this.indicatorListener = listener;
        	// notifyData is never reset once created, so only the first call enables notification;
        	// every later call, whatever the first outcome, takes the write branch.
        	if (notifyData == null) {
        		this.indicatorData = data;
        		this.serviceUuid = serviceUuid;
        		this.characteristicUuid = characteristicUuid;
        		
	        	notifyData = new BleNotifyData(this.bleAccess);
	        	if (notifyData != null) {
	        		notifyData.NotifyCharacteristic(serviceUuid, characteristicUuid, true, this);
	        	}
        	}
        	else {
        		// This call writes its own arguments directly, so the held copy from the first
        		// call is dropped.
        		this.indicatorData = null;
        		this.serviceUuid = null;
        		this.characteristicUuid = null;
        		
        		if (writeData == null) {
        			writeData = new BleWriteData(this.bleAccess);
        		}
        		if (writeData != null) {
        			writeData.WriteCharacteristicData(data, serviceUuid, characteristicUuid, this);
        		}
        	}
        }
    }
    
    public void onBleNotifyAccessFail(int status) {
    	if (this.indicatorListener != null) {
    		this.indicatorListener.onBleWriteIndicatorAccessFail(status);
    	}
    }
    
    public void onBleNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    	byte[] data = characteristic.getValue();
    	if (data != null) {
    		Log.d(logTag, "indicator." + data.length);
    	}
    	
    	if (this.indicatorListener != null) {
    		this.indicatorListener.onBleIndicatorData(gatt, characteristic);
    	}
    }
    
    public void onBleSetNotifyDone(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    	// Writes the held data only once, after the first setup. A failed descriptor write is
    	// reported instead.
    	if (status != BluetoothGatt.GATT_SUCCESS) {
    		// Goes through onBleNotifyAccessFail so the listener sees it as
    		// onBleWriteIndicatorAccessFail.
    		onBleNotifyAccessFail(status);
    	}
    	else if (writeData == null) {
    		if (indicatorData != null) {
    			try {
					// Blocks the calling thread for 100 ms before the write is issued; if
					// interrupted, the trace is printed and the write still goes ahead.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    			writeData = new BleWriteData(bleAccess);
    			if (writeData != null) {
        			writeData.WriteCharacteristicData(indicatorData, serviceUuid, characteristicUuid, this);
        		}
    		}
    	}
    }
    
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    	Log.d(logTag, "on wrote." + characteristic.getValue().length);
    	if (indicatorListener != null) {
    		indicatorListener.onBleWriteIndicatorDone(gatt, characteristic);
    	}
    }
    
    /**
     * Access failures of the write and of the notify setup reach the listener through the same
     * method, so the status alone does not say which step failed.
     */
    public void onBleWriteAccessFail(int status) {
    	if (indicatorListener != null) {
    		indicatorListener.onBleWriteIndicatorAccessFail(status);
    	}
    }
    
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status) {
    	if (indicatorListener != null) {
    		indicatorListener.onBleWriteIndicatorFail(characteristic, status);
    	}
    }
}
