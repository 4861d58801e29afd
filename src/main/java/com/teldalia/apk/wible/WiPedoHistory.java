/*
 * Reads a run of pedometer history records from one characteristic that is read repeatedly, each
 * record holding a step count and a BCD timestamp. getPedoHistory sets the requested count and
 * starts the first read. Each successful 12-byte record is handed to the listener together with
 * the number of reads still to come. onBleReadData then starts the next read after a 100 ms pause,
 * until that number reaches 0. The two counters are shared between the starter and the callback
 * and must stay in step with the reads issued.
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

public class WiPedoHistory implements BleReadDataListener {
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_PEDOHISTORYINFO;
	private static final String TAG = WiPedoHistory.class.getSimpleName();
	private WiPedoHistoryListener mReadCallback = null;
	/**
	 * Reads still to be issued after the one in flight; this is passed to the listener as the
	 * remaining count.
	 */
	private int mInfoCount = 0;
	/**
	 * The requested count, kept so an empty record can restart the pass from the top.
	 */
	private int mnSetCount = 0;
	
    /**
     * Constructor
     */
    public WiPedoHistory(BleAccess bleAccess) {
    	mBleAccess = bleAccess;
	}
    
    /**
     * Read Characteristic Data
     * @param nCount int
     * @param callback WiPedoHistoryListener
     */
    public void getPedoHistory(int nCount, WiPedoHistoryListener callback){
    	if (callback == null) {
	    	Log.w(TAG, "WARNING : Listener should be not null.");
    		return;
    	}
    	if (mBleAccess == null) {
    		Log.e(TAG, "ERROR : Access object cannot be null.");
    		return;
    	}
    	
    	mnSetCount = nCount;
    	mInfoCount = nCount;
		mReadCallback = callback;
    	mBleReadData = new BleReadData(mBleAccess);
    	if (mBleReadData != null) {
    		mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
    		// Example: nCount 3 leaves mInfoCount at 2, so records arrive with remaining counts 2,
    		// 1 and 0, and three reads are made in all. An nCount of 0 or less still issues one
    		// read, which is delivered with a negative count.
    		mInfoCount--;
    	}
    }

	/** Read Data Callback */
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
				byte [] byteBuf = characteristic.getValue(); 
				// An empty value after records of this pass restarts from the full count. An empty
				// value at the start of a pass means nothing to read, and fails with 257.
				if (byteBuf.length == 0) {
					// Empty record: restart reading from the requested count
					if (mInfoCount < mnSetCount - 1) {
						// With nCount 3, an empty value on the first read leaves mInfoCount at 2,
						// which is not below 2, so the read fails. On the second read mInfoCount
						// is 1, so the pass restarts.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mBleReadData != null) {
							// Reset before the read so the decrement after it leaves the same
							// count as a fresh getPedoHistory call.
							mInfoCount = mnSetCount;
				    		mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
				    		mInfoCount--;
				    		return;
				    	}
					}
					if (mReadCallback != null) {
						mReadCallback.onGetPedoHistoryFail(BluetoothGatt.GATT_FAILURE);
					}
					return;
				} else {
					if (byteBuf.length != 12) {
						Log.e(TAG, "ERROR : Received data from device is incorrect.");
						if (mReadCallback != null) {
							mReadCallback.onGetPedoHistoryFail(BluetoothGatt.GATT_FAILURE);
						}
						return;
					}
					int nSteps = 0;
					Date theDate = null;
					ByteArrayInputStream bInput = null;
					byte [] byteSteps = new byte[4];
					byte [] byteDate = new byte[8];
					try {
						bInput = new ByteArrayInputStream(byteBuf);
						if (bInput != null) {
							if (byteSteps != null) {
								bInput.read(byteSteps, 0, 4);
								nSteps = WiChangeData.ByteToInt(byteSteps);
							}
							if(byteDate != null) {
								bInput.read(byteDate, 0, 8);
								// The decoded date is passed on without a null check.
								theDate = WiChangeData.ChangeBCDtoDate(byteDate);
							}
							bInput.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "ERROR : Byte array combined fail.");
						if (mReadCallback != null) {
							mReadCallback.onGetPedoHistoryFail(BluetoothGatt.GATT_FAILURE);
						}
						return;
					}
					if (mReadCallback != null) {
						mReadCallback.onGetPedoHistory(characteristic, nSteps, theDate, mInfoCount);
						// If more reads remain, pause this thread for 100 ms, then read again and
						// decrement; at 0 the pass ends with no further call.
						if (mInfoCount > 0) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mBleReadData != null) {
					    		mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
					    		mInfoCount--;
					    		return;
					    	}
						}
						return;
					}
				}
			}
		}
		
		// Reached for a null characteristic or another UUID; a missing listener makes it a no-op.
		if (mReadCallback != null) {
			mReadCallback.onGetPedoHistoryFail(BluetoothGatt.GATT_FAILURE);
		}
	}
	
	/** Read Data Callback */
	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int nError) {
		if(characteristic != null) {
			if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) && mReadCallback != null) {
				mReadCallback.onGetPedoHistoryFail(nError);
			}
		}
	}

	/** Read Access Callback */
	@Override
	public void onBleReadAccessFail(int nError) {
	    Log.e(TAG, "ERROR : Read Access Failed.");
		if (mReadCallback != null) {
			mReadCallback.onGetPedoHistoryFail(nError);
		}
	}
};
