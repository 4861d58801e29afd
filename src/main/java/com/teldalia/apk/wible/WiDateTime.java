/*
 * Reads and writes the device's date and time through a single characteristic of the settings
 * service, and reports each outcome to a WiDateTimeListener. getDateTime and setDateTime check
 * their arguments, save the listener in a separate read or write field, then start a request whose
 * result comes back through this object's BleReadDataListener and BleWriteListener callbacks. The
 * data callbacks and the per-characteristic failure callbacks act only on the date-time UUID. A
 * read payload must be 8 bytes, which WiChangeData turns into a Date. Each new request replaces
 * the saved listener for its direction, so only the latest caller is notified.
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
import java.io.IOException;
import java.util.Date;

/**
 * Activity DateTime Data
 */
public class WiDateTime implements BleReadDataListener, BleWriteListener {
    private static final String TAG = WiDateTime.class.getSimpleName();

    /**
     * This handle is given to each new read or write helper. If it is null, both requests log an
     * error and return without notifying the listener.
     */
    protected BleAccess mBleAccess = null;
    protected BleReadData mBleReadData = null;
    protected BleWriteData mBleWriteData = null;

    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;            // BLE Service UUID
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_DATETIME;    // BLE Characteristic UUID

    /**
     * Read and write listeners are kept in separate fields so that a read and a write in progress
     * each report to their own caller. Neither field is ever cleared; each is only replaced by the
     * next call of its method.
     */
    private WiDateTimeListener mReadCallback = null;
    private WiDateTimeListener mWriteCallback = null;

    /**
     * Construct
     *
     * @param access Access
     */
    public WiDateTime(BleAccess access) {
        mBleAccess = access;
    }

    /**
     * Get DateTime
     *
     * @param listener Listener
     */
    public void getDateTime(WiDateTimeListener listener) {
        // A null listener returns before any field changes, so the previously saved listener stays
        // in place.
        if (listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
            return;
        }
        if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
            return;
        }
        // The listener is saved before the read starts so that the callbacks can reach it. Each
        // call creates a new BleReadData with this object as its listener.
        mReadCallback = listener;

        /** Read DateTime Data from Device */
        mBleReadData = new BleReadData(mBleAccess);
        if (mBleReadData != null)
            mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
    }

    /**
     * Set DateTime
     *
     * @param curDateTime DateTime
     * @param listener    Listener
     */
    public void setDateTime(Date curDateTime, WiDateTimeListener listener) {
        if (listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
            return;
        }
        if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
            return;
        }
        // The listener is saved before the write so that onBleWrite can report to it. curDateTime
        // is passed unchecked to WiChangeData.ChangeDateToBCD, and the resulting bytes are sent
        // unchanged.
        mWriteCallback = listener;

        /** Change Write DateTime Data to Byte Data */
        byte[] byteDate = WiChangeData.ChangeDateToBCD(curDateTime);

        /** Write DateTime Data to Device */
        mBleWriteData = new BleWriteData(mBleAccess);
        if (mBleWriteData != null)
            mBleWriteData.WriteCharacteristicData(byteDate, BLESERVICE, BLECHARACTERISTIC, this);
    }

    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A null characteristic falls through to the GATT_FAILURE report at the end, while a
        // non-null characteristic with another UUID is ignored silently.
        if (characteristic != null) {
            if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
                //Get Buffer data.
                byte[] byteBuf = characteristic.getValue();
                // The payload must be exactly 8 bytes, the size handed to ChangeBCDtoDate; for
                // example, a 7- or 9-byte value fails with GATT_FAILURE before any parsing.
                if (byteBuf.length != 8) {
                    Log.e(TAG, "ERROR : Received data from device is incorrect.");
                    if (mReadCallback != null)
                        mReadCallback.onGetDateTimeFail(BluetoothGatt.GATT_FAILURE);
                    return;
                }
                //Get Read DateTime Data.
                Date theTime = null;
                byte[] byteDate = new byte[8];
                try {
                    // The stream copies the payload into the new 8-byte array, so the parser
                    // receives a separate array of exactly that size.
                    ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                    if (bInput != null) {
                        if (byteDate != null) {
                            bInput.read(byteDate, 0, 8);
                            theTime = WiChangeData.ChangeBCDtoDate(byteDate);
                        }
                        //Close byte array stream.
                        bInput.close();
                    }
                } catch (IOException e) {
                    // An IOException from the read or the close reports GATT_FAILURE and skips the
                    // success path.
                    e.printStackTrace();
                    Log.e(TAG, "ERROR : Byte array combined fail.");
                    if (mReadCallback != null)
                        mReadCallback.onGetDateTimeFail(BluetoothGatt.GATT_FAILURE);
                    return;
                }
                // A null Date from ChangeBCDtoDate also counts as a failure, so onGetDateTime only
                // ever receives a non-null time.
                if (theTime == null) {
                    if (mReadCallback != null)
                        mReadCallback.onGetDateTimeFail(BluetoothGatt.GATT_FAILURE);
                    return;
                }
                if (mReadCallback != null)
                    mReadCallback.onGetDateTime(characteristic, theTime);
                return;
            }
            //Ignore other characteristics.
            return;
        }
        if (mReadCallback != null)
            mReadCallback.onGetDateTimeFail(BluetoothGatt.GATT_FAILURE);
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        // Only failures for the date-time characteristic reach the listener; failures for other
        // UUIDs are dropped here.
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
            if (mReadCallback != null)
                mReadCallback.onGetDateTimeFail(status);
        }
    }

    @Override
    public void onBleReadAccessFail(int status) {
        // Access failures carry no characteristic, so there is no UUID to check and they always go
        // to the read listener.
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null)
            mReadCallback.onGetDateTimeFail(status);
    }

    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // On success the written characteristic is passed back to the listener; writes to other
        // UUIDs are ignored.
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
            if (mWriteCallback != null)
                mWriteCallback.onSetDateTime(characteristic);
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC)) {
            if (mWriteCallback != null)
                mWriteCallback.onSetDateTimeFail(status);
        }
    }

    @Override
    public void onBleWriteAccessFail(int status) {
        // Like the read case, write access failures skip the UUID check and always go to the write
        // listener.
        Log.e(TAG, "ERROR : Write Access Failed.");
        if (mWriteCallback != null)
            mWriteCallback.onSetDateTimeFail(status);
    }

}
