/*
 * Reads an IMEI string from a settings characteristic and passes it to a listener. getIMEI stores
 * the listener and starts a read with this object as the read listener. onBleReadData decodes the
 * value as text, while the two failure callbacks forward the lower layer's error code.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;

public class WiIMEI implements BleReadDataListener {
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_IMEI;
	private static final String TAG = WiIMEI.class.getSimpleName();
	/**
	 * Replaced by every getIMEI call, so only the latest caller hears the result.
	 */
	private WiIMEIListener mReadCallback = null;
	
    /**
     * Constructor
     */
    public WiIMEI(BleAccess bleAccess) {
    	mBleAccess = bleAccess;
	}
    
    /**
     * Read Characteristic Data
     * @param callback WiIMEIListener
     */
    public void getIMEI(WiIMEIListener callback){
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

	/** Read Data Callback */
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// A null characteristic or another UUID produces no callback.
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
				// Decodes the whole value as a string starting at byte offset 0; no length check
				// is made.
				String strBuf = characteristic.getStringValue(0);
				if (mReadCallback != null) {
					mReadCallback.onGetIMEI(characteristic, strBuf);
				}
			}
		}
	}
	
	/** Read Data Callback */
	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int nError) {
		if(characteristic != null) {
			// Failures on other characteristics are not forwarded.
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mReadCallback != null) {
				mReadCallback.onGetIMEIFail(nError);
			}
		}
	}

	/** Read Access Callback */
	@Override
	public void onBleReadAccessFail(int nError) {
	    // Access failures reach the listener without any characteristic check.
	    Log.e(TAG, "ERROR : Read Access Failed.");
		if (mReadCallback != null) {
			mReadCallback.onGetIMEIFail(nError);
		}
	}
	
};
