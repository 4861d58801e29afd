/*
 * Reads the number of stored sleep history entries from a 4-byte characteristic, and resets it by
 * writing a 4-byte zero value to that same characteristic. Reads and writes report to separate
 * listener fields, so a count result and a reset result each reach the listener passed to the call
 * that started them. Each request builds a new reader or writer on the shared access object. The
 * callbacks check the characteristic before forwarding a result.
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

public class WiSleepHistoryCount implements BleReadDataListener, BleWriteListener {

    private static final String TAG = WiSleepHistoryCount.class.getSimpleName();

    private static final String BLESERVICE =        WiBleAttributes.BLESVC_HEALTH;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_SLEEPINFOCOUNT; // number of history entries

    protected BleAccess     mBleAccess          = null;
    protected BleReadData   mBleReadData        = null;
    protected BleWriteData  mBleWriteData       = null;
    /**
     * Set by resetSleepHistory; receives the outcome of the zero write.
     */
    private WiSleepHistoryCountListener mWriteCallback     = null;
    /**
     * Set by getSleepHistoryCount; receives the decoded count or a failure status.
     */
    private WiSleepHistoryCountListener mReadCallback      = null;

    //
    // Constructor
    //
    public WiSleepHistoryCount(BleAccess bleAccess) {
        mBleAccess = bleAccess;
    }

    //
    // Get Sleep History Count Function
    //
    public void getSleepHistoryCount(final WiSleepHistoryCountListener callback) {
        // A null listener or access object only logs; no request is sent and nothing is reported
        // back.
        if (callback == null)     {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            mReadCallback = callback;
            mBleReadData = new BleReadData(mBleAccess);
            if (mBleReadData  != null)
            {
                mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
            }
        }
    }

    public void resetSleepHistory(final WiSleepHistoryCountListener callback) {
        if (callback == null)     {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            // The zero is encoded by WiChangeData.IntToBytes, so its byte order and length follow
            // that helper.
            byte[] byteCount = WiChangeData.IntToBytes(0);
            byte[] byteBuf;

            mWriteCallback = callback;

            try
            {
                // ByteArrayOutputStream.close is declared to throw IOException, which is why this
                // copy sits in a try; the result holds the same bytes as byteCount.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                output.write(byteCount, 0, byteCount.length);

                byteBuf = output.toByteArray();
                output.close(); // closing output stream is not actually necessary
            }
            catch (IOException ex)
            {
                ex.printStackTrace();

                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mWriteCallback != null) {
                    mWriteCallback.onResetSleepHistoryFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            // The write outcome arrives later through onBleWrite, onBleWriteFail or
            // onBleWriteAccessFail.
            mBleWriteData = new BleWriteData(mBleAccess);
            if (mBleWriteData != null)
            {
                mBleWriteData.WriteCharacteristicData(byteBuf, BLESERVICE, BLECHARACTERISTIC, this);
            }
        }
    }

    /**
     * Accepts only a 4-byte value from this characteristic and passes it to the listener, decoded
     * by WiChangeData.ByteToInt; any other length reports GATT_FAILURE.
     */
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            byte[] byteBuf = characteristic.getValue();
            if (byteBuf.length == 4) {  // int (including number of data)
                int nCount = WiChangeData.ByteToInt(byteBuf);
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepHistoryCount(characteristic, nCount);
                }
                return;
            } else {
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepHistoryCountFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
        }

        // Reached for a null or foreign characteristic.
        if (mReadCallback != null) {
            mReadCallback.onGetSleepHistoryCountFail(BluetoothGatt.GATT_FAILURE);
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        // Only failures on this characteristic are forwarded, with the stack's status.
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            //ERROR Case
            if (mReadCallback != null) {
                mReadCallback.onGetSleepHistoryCountFail(status);
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status) {
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetSleepHistoryCountFail(status);
        }
    }

    /**
     * A completed write to this characteristic is reported as a finished reset; writes to other
     * characteristics are ignored.
     */
    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))  {
            if (mWriteCallback != null) {
                mWriteCallback.onResetSleepHistory(characteristic);
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))  {
            if (mWriteCallback != null) {
                mWriteCallback.onResetSleepHistoryFail(status);
            }
        }
    }

    /**
     * No characteristic is given, so the failure is forwarded whenever a write listener is set.
     */
    @Override
    public void onBleWriteAccessFail(int status) {
        Log.e(TAG, "ERROR : Write Access Failed.");
        if (mWriteCallback != null) {
            mWriteCallback.onResetSleepHistoryFail(status);
        }
    }
}
