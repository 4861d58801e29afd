/*
 * Reads and writes a standby time value on one characteristic of the settings service.
 * getStandbyTime and setStandbyTime check their arguments, store the caller's listener and start
 * an asynchronous BLE read or write with this object as the BLE listener. The BLE layer then calls
 * the onBle* methods, which match the characteristic UUID and pass the result or status on to the
 * stored listener. A read must return exactly four bytes, which become an int, and a write sends
 * the bytes made from the given int. Read and write listeners sit in separate fields, so each new
 * request replaces only the listener of its own kind.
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

/****************************************************************************************
 *
 * @brief : WiStandBy
 *  It is a class to control standby time.
 *
 ***************************************************************************************/

public class WiStandBy implements BleReadDataListener, BleWriteListener
{
    /*
        Private Member variables and objects
     */
    private static final String TAG = WiStandBy.class.getSimpleName();

    /**
     * Gateway handed to each new BleReadData and BleWriteData; when it is null, both public
     * requests log an error and return without any callback.
     */
    protected BleAccess mBleAccess = null;
    protected BleReadData mBleReadData = null;
    protected BleWriteData mBleWriteData = null;

    /**
     * Listener of the latest getStandbyTime call; read results and all read failures go to it, and
     * a later call replaces it even while an earlier read is pending.
     */
    private WiStandByListener mReadCallback = null;
    /**
     * Listener of the latest setStandbyTime call, kept apart from the read listener so a read and
     * a write can be in flight at once.
     */
    private WiStandByListener mWriteCallback = null;

    // Standby time service, characteristic
    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    /**
     * Matched against characteristic.getUuid().toString(), which gives lowercase hex, so this
     * string must be in exactly that form or every callback is dropped.
     */
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_STANDBYTIME;


    public WiStandBy(BleAccess access){ mBleAccess = access; }


    /**
     *  getStandbyTime : Functions to read standby time from device
     * @param listener
     */
    public void getStandbyTime(WiStandByListener listener)
    {
        // A null listener is rejected before anything else, so no read starts and no callback can
        // follow.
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
        // A fresh reader is built per request with this object as its listener, so the answer
        // comes back through onBleReadData or one of the failure callbacks.
        mBleReadData = new BleReadData(mBleAccess);
        if(mBleReadData != null)
        {
            mBleReadData.ReadCharacteristic(BLESERVICE,BLECHARACTERISTIC,this);
        }
    }

    /**
     * setStandbyTime : Function to write standby time into Device
     * @param nSeconds
     * @param listener
     */
    public void setStandbyTime(int nSeconds, WiStandByListener listener)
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

        // The int is turned into bytes by WiChangeData.IntToBytes; the stream below copies those
        // bytes unchanged into byteBuf.
        byte[] byteStandby = WiChangeData.IntToBytes(nSeconds);
        byte[] byteBuf = null;
        // Stored before the copy so the IOException branch can report to this listener.
        mWriteCallback = listener;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteStandby,0,byteStandby.length);

            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"ERROR : Byte array combined fail.");
            if(mWriteCallback != null)
            {
                // Reports GATT_FAILURE and returns, so no write is started for this request.
                mWriteCallback.onSetStandByTimeFail(BluetoothGatt.GATT_FAILURE);
            }
            return;
        }

        mBleWriteData = new BleWriteData(mBleAccess);
        if(mBleWriteData != null)
        {
            // The outcome arrives later through onBleWrite, onBleWriteFail or
            // onBleWriteAccessFail.
            mBleWriteData.WriteCharacteristicData(byteBuf,BLESERVICE,BLECHARACTERISTIC,this);
        }
    }

    /*
        BleReadData Interface implementation
     */
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if(characteristic != null)
        {
            // Values of any other characteristic are ignored and produce no callback.
            if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
            {
                int nStandbyTm = 0;
                byte[] byteTime = null;

                byte[] byteBuf = characteristic.getValue();

                // Any length other than four is reported as GATT_FAILURE; a two-byte value, for
                // example, never reaches ByteToInt.
                if(byteBuf.length != 4)
                {
                    Log.e(TAG,"ERROR : Received data from device is incorrect.");
                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetStandByTimeFail(BluetoothGatt.GATT_FAILURE);
                    }

                    return;
                }
                try {
                    ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                    if(bInput != null) {
                        byteTime = new byte[4];
                        if(byteTime != null)
                        {
                            // All four bytes are copied, since the length was checked above, and
                            // WiChangeData.ByteToInt turns them into the standby time.
                            bInput.read(byteTime,0,4);
                            nStandbyTm = WiChangeData.ByteToInt(byteTime);
                        }
                        bInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG,"ERROR : Byte array combined fail.");
                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetStandByTimeFail(BluetoothGatt.GATT_FAILURE);
                    }
                    return;
                }


                if(mReadCallback != null)
                {
                    // Success hands the listener both the characteristic and the decoded int.
                    mReadCallback.onGetStandByTime(characteristic,nStandbyTm);
                }
            }
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status)
    {
        if(characteristic != null)
        {
            // Only failures of the standby characteristic reach the listener; others are dropped.
            if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
            {
                if(mReadCallback != null)
                {
                    mReadCallback.onGetStandByTimeFail(status);
                }
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status)
    {
        // Access failures carry no characteristic, so they go to the read listener without a UUID
        // check.
        Log.e(TAG,"ERROR : Read Access Failed.");
        if(mReadCallback != null)
        {
            mReadCallback.onGetStandByTimeFail(status);
        }
    }

    /*
        BleWriteListener Interface
     */
    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        // Completion of a write to this characteristic is forwarded; writes to other
        // characteristics are ignored.
        if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetStandByTime(characteristic);
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status)
    {
        if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetStandByTimeFail(status);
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
            mWriteCallback.onSetStandByTimeFail(status);
        }
    }
}
