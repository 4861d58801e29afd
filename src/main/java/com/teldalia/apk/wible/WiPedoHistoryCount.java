/*
 * Reads the number of stored pedometer history records, and clears that count by writing zero to
 * the same characteristic. getPedoHistoryCount and resetPedoHistory each save their listener and
 * start a read or a write, with this object as the lower layer's listener. The matching callbacks
 * then decode the outcome or forward it. Read and write listeners are held separately, so a read
 * and a reset can be pending together. A read value must be exactly 4 bytes, which WiChangeData
 * converts to an int.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteData;
import com.welnora.ible.BleWriteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WiPedoHistoryCount implements BleReadDataListener, BleWriteListener {
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	protected BleWriteData mBleWriteData = null;
	private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_PEDOHISTORYCOUNT;
	private static final String TAG = WiPedoHistoryCount.class.getSimpleName();
	/**
	 * Receives reset outcomes; each resetPedoHistory call replaces it.
	 */
	private WiPedoHistoryCountListener mWriteCallback = null;
	/**
	 * Receives count read outcomes; each getPedoHistoryCount call replaces it.
	 */
	private WiPedoHistoryCountListener mReadCallback = null;
	
    /**
     * Constructor
     */
    public WiPedoHistoryCount(BleAccess bleAccess) {
    	mBleAccess = bleAccess;
	}
    
    /**
     * Read Characteristic Data
     * @param callback WiPedoHistoryCountListener
     */
    public void getPedoHistoryCount(WiPedoHistoryCountListener callback){
    	if (callback == null) {
	    	Log.w(TAG, "WARNING : Listener should be not null.");
    		return;
    	}
    	if (mBleAccess == null) {
    		Log.e(TAG, "ERROR : Access object cannot be null.");
    		return;
    	}
    	
		mReadCallback = callback;
    	mBleReadData = new BleReadData(mBleAccess);
    	if (mBleReadData != null) {
    		mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
    	}
    }

	/**
	 * Write Characteristic Data
	 * @param callback WiPedoHistoryCountListener
	 */
    public void resetPedoHistory(WiPedoHistoryCountListener callback) {
    	if (callback == null) {
	    	Log.w(TAG, "WARNING : Listener should be not null.");
    		return;
    	}
    	if (mBleAccess == null) {
    		Log.e(TAG, "ERROR : Access object cannot be null.");
    		return;
    	}
    	
    	// The payload is the integer 0 as encoded by WiChangeData.IntToBytes; this class never
    	// writes any other value.
    	byte [] byteCount = WiChangeData.IntToBytes(0);
		// Stored before encoding so the IOException branch can report the reset failure.
		mWriteCallback = callback;
		byte[] byteBuf = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			out.write(byteCount, 0, byteCount.length);
			byteBuf = out.toByteArray();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "ERROR : Byte array combined fail.");
			if (mWriteCallback != null) {
				mWriteCallback.onResetPedoHistoryFail(BluetoothGatt.GATT_FAILURE);
			}
			return;
		}
    	// Each reset builds a new writer, and onBleWrite or onBleWriteFail answers it.
    	mBleWriteData = new BleWriteData(mBleAccess);
    	if (mBleWriteData != null) {
    		mBleWriteData.WriteCharacteristicData(byteBuf, BLESERVICE, BLECHARACTERISTIC, this);
    	}
    }

	/** Read Data Callback */
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
				byte [] byteBuf = characteristic.getValue(); 
				// Any length other than 4 bytes, including an empty value, fails with GATT_FAILURE
				// before conversion.
				if (byteBuf.length != 4) {
					Log.e(TAG, "ERROR : Received data from device is incorrect.");
					if (mReadCallback != null) {
						mReadCallback.onGetPedoHistoryCountFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				}
				// The whole 4-byte value converts to the count handed to the listener.
				int nCount = WiChangeData.ByteToInt(byteBuf);
				if (mReadCallback != null) {
					mReadCallback.onGetPedoHistoryCount(characteristic, nCount);
					return;
				}
			}
		}
		
		// Reached for a null characteristic or another UUID, and each case is reported as
		// GATT_FAILURE.
		if (mReadCallback != null) {
			mReadCallback.onGetPedoHistoryCountFail(BluetoothGatt.GATT_FAILURE);
		}
	}
	
	/** Read Data Callback */
	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int nError) {
		if(characteristic != null) {
			// Failures on a null or different characteristic are dropped.
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mReadCallback != null) {
				mReadCallback.onGetPedoHistoryCountFail(nError);
			}
		}
	}

	/** Read Access Callback */
	@Override
	public void onBleReadAccessFail(int nError) {
	    Log.e(TAG, "ERROR : Read Access Failed.");
		if (mReadCallback != null) {
			mReadCallback.onGetPedoHistoryCountFail(nError);
		}
	}
	
	/** Write Data Callback */
	@Override
	public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Success is reported only for this class's UUID, and only to the write listener.
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mWriteCallback != null) {
			mWriteCallback.onResetPedoHistory(characteristic);
		}
	}
	
	/** Write Data Callback */
	@Override
	public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int nError) {
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mWriteCallback != null) {
			mWriteCallback.onResetPedoHistoryFail(nError);
		}
	}
	
	/** Write Access Callback */
	@Override
	public void onBleWriteAccessFail(int nError) {
	    // Access failures on the write side reach only the reset listener.
	    Log.e(TAG, "ERROR : Write Access Failed.");
		if (mWriteCallback != null) {
			mWriteCallback.onResetPedoHistoryFail(nError);
		}
	}
};
