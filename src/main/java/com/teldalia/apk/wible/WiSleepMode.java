/*
 * Reads and writes a device's sleep mode together with its start time, both held in one
 * characteristic as a mode value followed by an 8-byte BCD date. setSleepMode packs the mode bytes
 * and the encoded date into one buffer and writes it. getSleepMode starts a read, and
 * onBleReadData unpacks the reply in that same order. Read and write results go to separate
 * listener fields, each set by the call that starts the matching request.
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
import java.util.Date;

public class WiSleepMode implements BleReadDataListener, BleWriteListener {

    private static final String TAG = WiSleepMode.class.getSimpleName();

    private static final String BLESERVICE =        WiBleAttributes.BLESVC_HEALTH;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_SLEEPMODE; // sleep mode and start time

    protected BleAccess     mBleAccess          = null;
    protected BleReadData   mBleReadData        = null;
    protected BleWriteData  mBleWriteData       = null;
    private WiSleepModeListener mReadCallback      = null;
    private WiSleepModeListener mWriteCallback     = null;

    //
    // Constructor
    //
    public WiSleepMode(BleAccess bleAccess) {
        mBleAccess = bleAccess;
    }

    //
    // Get Sleep Mode Function
    //
    public void getSleepMode(final WiSleepModeListener callback) {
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

    public void setSleepMode(final WiDATATYPE.SLEEPMODE sleepMode, final Date startTime, final WiSleepModeListener callback) {
        if (callback == null)     {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            mWriteCallback = callback;

            // The date is encoded before the mode but goes after it in the written buffer.
            byte[] byteStart  = WiChangeData.ChangeDateToBCD(startTime);

            byte[] byteMode = WiDATATYPE.SleepModeToBytes(sleepMode);
            byte[] byteBuf;

            try
            {
                // ByteArrayOutputStream.close is declared to throw IOException, which is why this
                // sits in a try; the buffer is the mode bytes followed by the start-time bytes.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                output.write(byteMode, 0, byteMode.length);
                output.write(byteStart, 0, byteStart.length);

                byteBuf = output.toByteArray();
                output.close(); // closing output stream is not actually necessary
            }
            catch (IOException ex)
            {
                ex.printStackTrace();

                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mWriteCallback != null) {
                    mWriteCallback.onSetSleepModeFail(BluetoothGatt.GATT_FAILURE);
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
     * Decodes a 12-byte reply, taking the first 4 bytes as the mode and the last 8 as the BCD
     * start time.
     */
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            // A reply for another characteristic returns here without notifying the listener,
            // while a null characteristic falls to the failure call at the end.
            if (!characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
                return;
            }
            byte[] byteBuf = characteristic.getValue();
            if (byteBuf.length == 12) {  // Mode, start time
                // Starting value only; the decoded mode replaces it before it is reported.
                WiDATATYPE.SLEEPMODE modeBuf = WiDATATYPE.SLEEPMODE.SLEEPMODE_AUTO;
                Date startTime = null;
                byte[] byteMode  = new byte[4];
                byte[] byteStart = new byte[8];
                try {
                    // The catch is needed because ByteArrayInputStream.close is declared to throw
                    // IOException.
                    ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                    if (bInput != null) {
                        if (byteMode != null) {
                            // Mode
                            bInput.read(byteMode, 0, 4);
                            int nBuf = WiChangeData.ByteToInt(byteMode);
                            // The raw int is mapped to a mode by WiDATATYPE.IntToSleepMode.
                            modeBuf = WiDATATYPE.IntToSleepMode(nBuf);
                        }
                        if(byteStart != null) {
                            // Start time
                            bInput.read(byteStart, 0, 8);
                            startTime = WiChangeData.ChangeBCDtoDate(byteStart);
                        }

                        bInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "ERROR : Byte array combined fail.");

                    if (mReadCallback != null) {
                        mReadCallback.onGetSleepModeFail(BluetoothGatt.GATT_FAILURE);
                    }
                    return;
                }
                // A start time that converts to null skips this branch and ends in the
                // GATT_FAILURE call below.
                if ((startTime != null) && (mReadCallback != null)) {
                    mReadCallback.onGetSleepMode(characteristic, modeBuf, startTime);
                    return;
                }
            } else {
                // Any length other than 12 reports GATT_FAILURE.
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepModeFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
        }

        // Reached for a null characteristic, a null start time, or a valid reply when no listener
        // is set.
        if (mReadCallback != null) {
            mReadCallback.onGetSleepModeFail(BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Only failures on this characteristic are forwarded, with the stack's status.
     */
    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))  {
            //ERROR Case
            if (mReadCallback != null) {
                mReadCallback.onGetSleepModeFail(status);
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status) {
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetSleepModeFail(status);
        }
    }

    /**
     * A completed write to this characteristic is reported as the mode being set; other
     * characteristics are ignored.
     */
    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))  {
            if (mWriteCallback != null) {
                mWriteCallback.onSetSleepMode(characteristic);
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC))  {
            if (mWriteCallback != null) {
                mWriteCallback.onSetSleepModeFail(status);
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
            mWriteCallback.onSetSleepModeFail(status);
        }
    }
}
