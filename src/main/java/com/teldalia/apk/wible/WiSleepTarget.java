/*
 * Reads the sleep time and sleep target from one 8-byte characteristic and passes both to a
 * listener. getSleepTarget starts the read. onBleReadData checks the reply's characteristic and
 * length, splits it into two 4-byte ints and reports them. Other outcomes report a failure status.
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

public class WiSleepTarget implements BleReadDataListener {

    private static final String TAG = WiSleepTarget.class.getSimpleName();

    private static final String BLESERVICE =        WiBleAttributes.BLESVC_HEALTH;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_SLEEPTARGET; // sleep time and target

    protected BleAccess     mBleAccess          = null;
    protected BleReadData   mBleReadData        = null;
    /**
     * Set by getSleepTarget; receives the decoded pair or a failure status.
     */
    private WiSleepTargetListener   mReadCallback      = null;

    //
    // Constructor
    //
    public WiSleepTarget(BleAccess bleAccess) {
        mBleAccess = bleAccess;
    }

    //
    // Get Sleep Target Function
    //
    public void getSleepTarget(final WiSleepTargetListener callback) {
        // A null listener or access object only logs; no read is sent and nothing is reported
        // back.
        if (callback == null)     {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            mReadCallback = callback;
            // A new reader is created on each call, replacing any earlier one.
            mBleReadData = new BleReadData(mBleAccess);
            if (mBleReadData  != null)
            {
                mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
            }
        }
    }

    /**
     * Accepts only 8 bytes: the first 4 are the sleep time and the next 4 the target, each decoded
     * by WiChangeData.ByteToInt.
     */
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            byte[] byteBuf = characteristic.getValue();
            if (byteBuf.length == 8) {  // Sleep time & Target
                int nSleepTime = 0, nTarget = 0;
                byte[] byteSleepTime  = new byte[4];
                byte[] byteTarget = new byte[4];
                try {
                    // The catch is needed because ByteArrayInputStream.close is declared to throw
                    // IOException.
                    ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                    if (bInput != null) {
                        if(byteSleepTime != null) {
                            // Sleep time
                            bInput.read(byteSleepTime, 0, 4);
                            nSleepTime = WiChangeData.ByteToInt(byteSleepTime);
                        }
                        if (byteTarget != null) {
                            // Target
                            bInput.read(byteTarget, 0, 4);
                            nTarget = WiChangeData.ByteToInt(byteTarget);
                        }

                        bInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "ERROR : Byte array combined fail.");

                    if (mReadCallback != null) {
                        mReadCallback.onGetSleepTargetFail(BluetoothGatt.GATT_FAILURE);
                    }
                    return;
                }
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepTarget(characteristic, nSleepTime, nTarget);
                    return;
                }
            } else {
                // Any length other than 8 reports GATT_FAILURE.
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepTargetFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
        }

        // Reached for a null or foreign characteristic, or a valid reply when no listener is set.
        if (mReadCallback != null) {
            mReadCallback.onGetSleepTargetFail(BluetoothGatt.GATT_FAILURE);
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        // Only failures on this characteristic are forwarded, with the stack's status.
        if ((characteristic != null) && (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))) {
            //ERROR Case
            if (mReadCallback != null) {
                mReadCallback.onGetSleepTargetFail(status);
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status) {
        // No characteristic is given, so the failure is forwarded whenever a listener is set.
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetSleepTargetFail(status);
        }
    }
}
