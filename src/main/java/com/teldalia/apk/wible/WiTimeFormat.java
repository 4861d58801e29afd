/*
 * Reads and writes the 12-hour or 24-hour time format on one characteristic of the settings
 * service. getTimeFormat and setTimeFormat check their arguments, store the listener and start an
 * asynchronous BLE read or write with this object as the BLE listener. The onBle* callbacks match
 * the characteristic UUID and forward results or statuses to the stored listener. Conversion
 * between the enum and bytes is left to WiDATATYPE: TimeFormatToBytes for writes, and ByteToInt
 * followed by IntToTimeFormat for a four-byte read.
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

/********************************************************************************************
 *
 * @brief   :   WiTimeFormat
 * It is class to control Time format of WibleOS. This class can set time format(12 Hour or 24 Hour) to the device.
 *
 *******************************************************************************************/

public class WiTimeFormat implements BleReadDataListener, BleWriteListener
{
    /*
        Private member variables and objects
     */
    private static final String TAG = WiTimeFormat.class.getSimpleName();

    /**
     * Gateway given to each new BleReadData and BleWriteData; when null, both public requests log
     * an error and return with no callback.
     */
    protected BleAccess mBleAccess = null;
    protected BleReadData mBleReadData = null;
    protected BleWriteData mBleWriteData = null;

    /**
     * Read and write listeners are kept apart, so each new request replaces only the listener of
     * its own kind.
     */
    private WiTimeFormatListener mReadCallback = null;
    private WiTimeFormatListener mWriteCallback = null;


    // TimeFormat service, characteristic
    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    /**
     * Matched against characteristic.getUuid().toString(), which gives lowercase hex, so this
     * string must be in that exact form.
     */
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_TIMEFORMAT;

    /**********************************************************************************
     * @brief : WiTimeFormat : Constructor
     * @param access
     **********************************************************************************/
    public WiTimeFormat(BleAccess access){ mBleAccess = access; }

    /**********************************************************************************
     * @brief : getTimeFormat : Functions for reading time format from device
     * @param listener
     **********************************************************************************/

    public void getTimeFormat(WiTimeFormatListener listener)
    {
        // A null listener is rejected first, so no read starts and no callback follows.
        if(listener == null)
        {
            Log.w(TAG,"WARNING : Listener should be not null.");
            return;
        }
        else if(mBleAccess == null)
        {
            Log.e(TAG,"ERROR : Access object cannot be null.");
            return;
        }

        mReadCallback = listener;
        // A new reader per request, with this object as listener, so the answer comes back through
        // onBleReadData or a failure callback.
        mBleReadData = new BleReadData(mBleAccess);
        if(mBleReadData != null)
        {
            mBleReadData.ReadCharacteristic(BLESERVICE,BLECHARACTERISTIC,this);
        }
    }


    /**********************************************************************************
     * @brief : setTimeFormat : Function to write time format into Device
     * @param timeformat
     * @param listener
     **********************************************************************************/

    public void setTimeFormat(WiDATATYPE.TIMEFORMAT timeformat, WiTimeFormatListener listener)
    {
        if(listener == null)
        {
            Log.w(TAG,"WARNING : Listener should be not null.");
            return;
        }
        else if(mBleAccess == null)
        {
            Log.e(TAG,"ERROR : Access object cannot be null.");
            return;
        }

        mWriteCallback = listener;
        // The enum is turned into bytes by WiDATATYPE.TimeFormatToBytes; no length check is made
        // on the write side.
        byte[] byteTF = WiDATATYPE.TimeFormatToBytes(timeformat);

        mBleWriteData = new BleWriteData(mBleAccess);
        if(mBleWriteData != null)
        {
            // The outcome arrives through onBleWrite, onBleWriteFail or onBleWriteAccessFail.
            mBleWriteData.WriteCharacteristicData(byteTF,BLESERVICE,BLECHARACTERISTIC,this);
        }
    }

    /**********************************************************************************
     * @brief : onBleReadData
     * @param gatt
     * @param characteristic
     **********************************************************************************/

    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if(characteristic != null)
        {
            // Values of other characteristics are ignored without a callback.
            if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
            {
                WiDATATYPE.TIMEFORMAT timeformat = null;
                int nType = 0;
                byte[] byteBuf = characteristic.getValue();

                // Any length other than four bytes is reported as GATT_FAILURE before decoding.
                if(byteBuf.length != 4)
                {
                    Log.e(TAG,"ERROR : Received data from device is incorrect.");
                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetTimeFormatFail(BluetoothGatt.GATT_FAILURE);
                    }

                    return;
                }

                if(byteBuf != null) {
                    // The four bytes become an int, which WiDATATYPE.IntToTimeFormat maps to the
                    // enum handed to the listener.
                    nType = WiChangeData.ByteToInt(byteBuf);
                    timeformat  = WiDATATYPE.IntToTimeFormat(nType);

                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetTimeFormat(characteristic,timeformat);
                    }

                }
                else {
                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetTimeFormatFail(BluetoothGatt.GATT_FAILURE);
                    }
                }

            }
        }
        else
        {
            // A null characteristic is reported here as GATT_FAILURE rather than being ignored.
            if(mReadCallback != null)
            {
                mReadCallback.onGetTimeFormatFail(BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status)
    {
        // Only failures of the time-format characteristic reach the read listener.
        if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if(mReadCallback != null)
            {
                mReadCallback.onGetTimeFormatFail(status);
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status)
    {
        // Access failures carry no characteristic, so they are forwarded without a UUID check.
        Log.e(TAG,"ERROR : Read Access Failed.");
        if(mReadCallback != null)
        {
            mReadCallback.onGetTimeFormatFail(status);
        }
    }


    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        // Completion of a write to this characteristic is forwarded; other characteristics are
        // ignored.
        if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetTimeFormat(characteristic);
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status)
    {
        // Write failures of other characteristics are dropped.
        if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetTimeFormatFail(status);
            }
        }
    }

    @Override
    public void onBleWriteAccessFail(int status)
    {
        // The status is passed to the write listener unchanged.
        Log.e(TAG,"ERROR : Write Access Failed.");
        if(mWriteCallback != null)
        {
            mWriteCallback.onSetTimeFormatFail(status);
        }
    }
}
