/*
 * Reads and writes a height and weight pair stored as two floats in one device characteristic.
 * getHeightWeight and setHeightWeight each store their listener and start a read or a write,
 * passing this object as the lower layer's listener. Results return through the read or write
 * callbacks, which route them to the matching stored listener. Reads and writes keep separate
 * listener fields, so one of each can be pending without their results crossing. A read value must
 * be 8 bytes, with height in the first 4 and weight in the last 4, and writes pack height before
 * weight in the same order.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WiHeightWeight implements BleReadDataListener, BleWriteListener {
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	protected BleWriteData mBleWriteData = null;
	private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_HEIGHTWEIGHT;
	private static final String TAG = WiHeightWeight.class.getSimpleName();
	/**
	 * Receives read outcomes only; each new getHeightWeight call replaces it.
	 */
	private WiHeightWeightListener mReadCallback = null;
	/**
	 * Receives write outcomes only; each new setHeightWeight call replaces it.
	 */
	private WiHeightWeightListener mWriteCallback = null;
	
    /**
     * Constructor
     */
    public WiHeightWeight(BleAccess bleAccess) {
    	mBleAccess = bleAccess;
	}
    
    /**
     * Read Characteristic Data
     * @param callback WiHeightWeightListener
     */
    public void getHeightWeight(WiHeightWeightListener callback){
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
	 * @param fHeight
	 * @param fWeight
	 * @param callback WiHeightWeightListener
	 */
    public void setHeightWeight(float fHeight, float fWeight, WiHeightWeightListener callback) {
    	if (callback == null) {
	    	Log.w(TAG, "WARNING : Listener should be not null.");
    		return;
    	}
    	if (mBleAccess == null) {
    		Log.e(TAG, "ERROR : Access object cannot be null.");
    		return;
    	}
    	
    	// Each float is converted separately by WiChangeData, then the two are joined height first
    	// to match the order the read side parses.
    	byte [] byteHeight = WiChangeData.FloatToBytes(fHeight);
    	byte [] byteWeight = WiChangeData.FloatToBytes(fWeight);
		// Set before packing so the IOException branch below can report through it.
		mWriteCallback = callback;
		byte[] byteBuf = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			out.write(byteHeight, 0, byteHeight.length);
			out.write(byteWeight, 0, byteWeight.length);
			byteBuf = out.toByteArray();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "ERROR : Byte array combined fail.");
			if (mWriteCallback != null) {
				mWriteCallback.onSetHeightWeightFail(BluetoothGatt.GATT_FAILURE);
			}
			return;
		}
    	// A new writer object is created per call, and the write uses this object as its listener,
    	// so onBleWrite or onBleWriteFail answers it.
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
				// Only an exact 8-byte value is parsed; anything else fails with GATT_FAILURE, so
				// both 4-byte reads below are always filled.
				if (byteBuf.length != 8) {
					Log.e(TAG, "ERROR : Received data from device is incorrect.");
					if (mReadCallback != null) {
						mReadCallback.onGetHeightWeightFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				}
				float fHeight = 0.0f;
				float fWeight = 0.0f;
				ByteArrayInputStream bInput = null;
				byte [] byteHeight = new byte[4];
				byte [] byteWeight = new byte[4];
				try {
					bInput = new ByteArrayInputStream(byteBuf);
					if (bInput != null) {
						if (byteHeight != null) {
							bInput.read(byteHeight, 0, 4);
							fHeight = WiChangeData.ByteToFloat(byteHeight);
						}
						if(byteWeight != null) {
							bInput.read(byteWeight, 0, 4);
							fWeight = WiChangeData.ByteToFloat(byteWeight);
						}
						bInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "ERROR : Byte array combined fail.");
					if (mReadCallback != null) {
						mReadCallback.onGetHeightWeightFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				}
				// Unlike the length check, a null characteristic or another UUID falls out of this
				// method with no callback at all.
				if (mReadCallback != null) {
					mReadCallback.onGetHeightWeight(characteristic, fHeight, fWeight);
				}
			}
		}
	}
	
	/** Read Data Callback */
	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int nError) {
		if(characteristic != null) {
			// Errors for other characteristics, or for a null one, are ignored here.
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mReadCallback != null) {
				mReadCallback.onGetHeightWeightFail(nError);
			}
		}
	}

	/** Read Access Callback */
	@Override
	public void onBleReadAccessFail(int nError) {
	    Log.e(TAG, "ERROR : Read Access Failed.");
		if (mReadCallback != null) {
			mReadCallback.onGetHeightWeightFail(nError);
		}
	}
	
	/** Write Data Callback */
	@Override
	public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Success is reported only when the written characteristic has this class's UUID and a
		// write listener is stored.
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mWriteCallback != null) {
			mWriteCallback.onSetHeightWeight(characteristic);
		}
	}
	
	/** Write Data Callback */
	@Override
	public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int nError) {
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mWriteCallback != null) {
			mWriteCallback.onSetHeightWeightFail(nError);
		}
	}
	
	/** Write Access Callback */
	@Override
	public void onBleWriteAccessFail(int nError) {
	    // Reports the access error to the write listener only; a pending read is not told.
	    Log.e(TAG, "ERROR : Write Access Failed.");
		if (mWriteCallback != null) {
			mWriteCallback.onSetHeightWeightFail(nError);
		}
	}
};
