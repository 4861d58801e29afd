/*
 * Reads a device's stored sleep history one entry at a time by reading the same characteristic
 * repeatedly, with each reply holding one 12-byte entry. getSleepHistory records the requested
 * count and starts the first read. onBleReadData decodes each reply and hands it to the listener
 * with a countdown index, then issues the next read until that index reaches zero. The two count
 * fields are shared between the starter and the callback, so only one history pass should run per
 * instance at a time.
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

public class WiSleepHistory implements BleReadDataListener {
    private static final String TAG = WiSleepHistory.class.getSimpleName();

    private static final String BLESERVICE =        WiBleAttributes.BLESVC_HEALTH;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_SLEEPINFO;

    protected BleAccess     mBleAccess          = null;
    protected BleReadData   mBleReadData        = null;
    private WiSleepHistoryListener   mReadCallback      = null;

    /**
     * Countdown index, lowered right after each read request; it is the index reported with the
     * entry that answers that request, and reads stop once it reaches 0.
     */
    private int     mInfoCount = 0;
    /**
     * Requested total, kept so that a pass can be restarted from the top.
     */
    private int     mnSetCountNum = 0;

    //
    // Constructor
    //
    public WiSleepHistory(BleAccess bleAccess) {
        mBleAccess = bleAccess;
    }

    //
    // Get Sleep History Function
    //
    public void getSleepHistory(final int nCount, final WiSleepHistoryListener callback) {
        // A null listener or access object only logs; no read is sent and nothing is reported
        // back.
        if (callback == null)     {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            Log.d(TAG, ">>>>> Total Count = " + nCount);

            mnSetCountNum = nCount;
            mInfoCount = nCount;

            Log.d(TAG, ">>>>> Start to Read Data Idx = " + mInfoCount);

            mReadCallback = callback;
            // A new reader is created on each call and reused for every follow-up read of this
            // pass.
            mBleReadData = new BleReadData(mBleAccess);
            if (mBleReadData  != null)
            {
                mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
                // With nCount = 3 the first entry is reported with index 2, the next with 1 and
                // the last with 0, after which no further read is issued.
                mInfoCount--;

            }
        }
    }

    /**
     * Handles each read reply: it checks the source characteristic, then branches on an empty, a
     * 12-byte or any other length.
     */
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A null or foreign characteristic skips every branch and reaches the failure call at the
        // end of the method.
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            byte[] byteBuf = characteristic.getValue();

            // An empty value after entries of this pass restarts the sequence. An empty value at
            // the start of a pass means nothing to read, and fails with 257.
            if (byteBuf.length == 0) {

                // empty buffer: restart reading from the requested count
                if (mInfoCount < mnSetCountNum - 1)
                {
                    // With nCount = 3, an empty reply to the first read finds the index at 2,
                    // which is not below 2, so it fails; after one entry the index is 1 and the
                    // pass restarts.
                    Log.d(TAG, ">>>>> (Buffer length = 0) Read Data Idx = " + mInfoCount);

                    try {
                        // Pauses the thread running this callback for 100 ms before the next read;
                        // an interrupt only prints the trace and the read still goes ahead.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mBleReadData != null) {
                        // Rewinding to the requested total makes the listener see indices count
                        // down from nCount - 1 again.
                        mInfoCount = mnSetCountNum;
                        mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
                        mInfoCount--;
                    }
                } else if (mReadCallback != null) {
                    mReadCallback.onGetSleepHistoryFail(BluetoothGatt.GATT_FAILURE);
                }
                return;

            } else if (byteBuf.length == 12)  {  // (int)Sleep state, (BCD)Date
                int nState = 0;
                Date theDate = null;
                byte[] byteState = new byte[4];
                byte[] byteDate = new byte[8];
                try {

                    Log.d(TAG, ">>>>> Read Data Idx = " + mInfoCount);

                    // ByteArrayInputStream.close is declared to throw IOException, which is why
                    // this block needs the catch; the 4 state bytes are read first, then the 8 BCD
                    // date bytes.
                    ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                    if (bInput != null) {
                        if(byteState != null) {
                            // Sleep Status Info
                            bInput.read(byteState, 0, 4);
                            nState = WiChangeData.ByteToInt(byteState);
                        }
                        if(byteDate != null) {
                            // Date Info
                            bInput.read(byteDate, 0, 8);
                            // If the conversion yields null, null is passed on to the listener as
                            // is.
                            theDate = WiChangeData.ChangeBCDtoDate(byteDate);
                        }
                        bInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "ERROR : Byte array combined fail.");

                    if (mReadCallback != null) {
                        mReadCallback.onGetSleepHistoryFail(BluetoothGatt.GATT_FAILURE);
                    }
                    return;
                }
                if (mReadCallback != null) {
                    // mInfoCount was already lowered by the request that fetched this entry, so it
                    // is this entry's countdown index.
                    mReadCallback.onGetSleepHistory(characteristic, WiDATATYPE.IntToSleepType(nState), theDate, mInfoCount);


                    // At 0, or below 0 when nCount was 0 or less, no further read is issued and
                    // the pass ends without a separate completion call.
                    if (mInfoCount > 0)
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (mBleReadData != null) {
                            mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
                            mInfoCount--;
                        }
                    }

                    return;
                }
            } else {
                // Any length other than 0 or 12 ends the pass with GATT_FAILURE.
                Log.e(TAG, "ERROR : Received data from device is incorrect.");

                if (mReadCallback != null) {
                    mReadCallback.onGetSleepHistoryFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
        }

        // Reached for a null or foreign characteristic, and for a 12-byte entry when no listener
        // is set.
        if (mReadCallback != null) {
            mReadCallback.onGetSleepHistoryFail(BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Only failures on this characteristic are forwarded, with the status the stack supplied.
     */
    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            //ERROR Case
            if (mReadCallback != null) {
                mReadCallback.onGetSleepHistoryFail(status);
            }
        }
    }

    /**
     * Access failures carry no characteristic, so they are forwarded whenever a listener is set.
     */
    @Override
    public void onBleReadAccessFail(int status) {
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetSleepHistoryFail(status);
        }
    }
}
