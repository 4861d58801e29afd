/*
 * Reads a heart-rate record from a device characteristic and hands it to a listener.
 * getCurHeartRate stores the listener and starts a read, passing this object as the read listener.
 * The outcome then comes back through one of the three callbacks below, which decode it or forward
 * it. A successful value is 12 bytes: a 4-byte integer rate followed by an 8-byte BCD timestamp.
 * Local decoding problems report GATT_FAILURE, and errors from the lower layer pass on their own
 * code.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class WiHeartRate implements BleReadDataListener {
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_CURHEARTRATE;
	private static final String TAG = WiHeartRate.class.getSimpleName();
	/**
	 * Holds the listener of the latest getCurHeartRate call; a second call before the first result
	 * arrives sends that result to the newer listener.
	 */
	private WiHeartRateListener mReadCallback = null;
	
    /**
     * Constructor
     */
    public WiHeartRate(BleAccess bleAccess) {
    	mBleAccess = bleAccess;
	}
    
    /**
     * Read Characteristic Data
     * @param callback WiHeartRateListener
     */
    public void getCurHeartRate(WiHeartRateListener callback){
    	if (callback == null) {
	    	Log.w(TAG, "WARNING : Listener should be not null.");
    		return;
    	}
    	if (mBleAccess == null) {
    		Log.e(TAG, "ERROR : Access object cannot be null.");
    		return;
    	}
    	
		// Stored before the read starts so the callbacks that follow can reach the listener.
		mReadCallback = callback;
    	mBleReadData = new BleReadData(mBleAccess);
    	if (mBleReadData != null) {
    		mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
    	}
    }

	/** Read Data Callback */
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
				byte [] byteBuf = characteristic.getValue();
				// Any length other than 12 is rejected before parsing, so the two fixed-size reads
				// below always have bytes to fill.
				if (byteBuf.length != 12) {
					Log.e(TAG, "ERROR : Received data from device is incorrect.");
					if (mReadCallback != null) {
						mReadCallback.onGetCurHeartRateFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				}
				int nRate = 0;
				Date theDate = null;
				ByteArrayInputStream bInput = null;
				byte [] byteState = new byte[4];
				byte [] byteDate = new byte[8];
				try {
					bInput = new ByteArrayInputStream(byteBuf);
					if (bInput != null) {
						if (byteState != null) {
							bInput.read(byteState, 0, 4);
							// Bytes 0 to 3 give the rate, and bytes 4 to 11 are decoded as the BCD
							// timestamp.
							nRate = WiChangeData.ByteToInt(byteState);
						}
						if(byteDate != null) {
							bInput.read(byteDate, 0, 8);
							theDate = WiChangeData.ChangeBCDtoDate(byteDate);
						}
						bInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "ERROR : Byte array combined fail.");
					if (mReadCallback != null) {
						mReadCallback.onGetCurHeartRateFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				}
				// Returning here skips the trailing failure report. A timestamp the BCD decoder
				// rejects (null) falls through to it, as does a missing listener, which it guards.
				if (mReadCallback != null && theDate != null) {
					mReadCallback.onGetCurHeartRate(characteristic, nRate, theDate);
					return;
				}
			}
		}
		
		// Reached when the characteristic is null or has another UUID, or the timestamp is not
		// valid BCD. Each case is reported as failure 257.
		if (mReadCallback != null) {
			mReadCallback.onGetCurHeartRateFail(BluetoothGatt.GATT_FAILURE);
		}
	}
	
	/** Read Data Callback */
	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int nError) {
		// A failure for a null or different characteristic is dropped without reaching the
		// listener.
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mReadCallback != null) {
				mReadCallback.onGetCurHeartRateFail(nError);
			}
		}
	}

	/** Read Access Callback */
	@Override
	public void onBleReadAccessFail(int nError) {
	    Log.e(TAG, "ERROR : Read Access Failed.");
		// Forwards the access error code as is, without checking which characteristic was
		// involved.
		if (mReadCallback != null) {
			mReadCallback.onGetCurHeartRateFail(nError);
		}
	}
	
};
