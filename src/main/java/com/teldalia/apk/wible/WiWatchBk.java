/*
 * Reads the current watch background image id and uploads a new background image over BLE.
 * getWatchBackgroundId reads a string from one characteristic and forwards it to the stored
 * listener. setWatchBackground builds a stream of a four-byte total length, an eight-byte id and
 * the image bytes, then sends it to another characteristic in 20-byte chunks. Each successful
 * write callback sends the next chunk from the shared stream until it is empty, and the write
 * listener is told of success on the callback after the last chunk. Read and write listeners are
 * stored separately.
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
import java.util.Arrays;

/****************************************************************************************
 *
 * @brief WiWatchBk
 *  This class can get/set watch background image into device
 *
 ***************************************************************************************/

public class WiWatchBk implements BleReadDataListener, BleWriteListener
{
    /*
        Private Member variables and objects
     */

    private static final String TAG = WiWatchBk.class.getSimpleName();

    /**
     * Gateway given to the reader and writer; when null, both public requests log an error and
     * return with no callback.
     */
    protected BleAccess mBleAccess = null;
    protected BleReadData mBleReadData = null;
    protected BleWriteData mBleWriteData = null;

    /**
     * The read listener receives the image id; the write listener receives upload progress
     * results, and each is replaced by the next request of its kind.
     */
    private WiWatchBkListener mReadCallback = null;
    private WiWatchBkListener mWriteCallback = null;

    /**
     * Header and image bytes still to be sent; each onBleWrite for the write characteristic reads
     * the next chunk from it, so it is the only progress state of an upload and a new
     * setWatchBackground call replaces it.
     */
    private ByteArrayInputStream mDataBuf = null;

    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    // WatchBk characteristic
    private static final String BLEREADCHARACTERISTIC = WiBleAttributes.BLECHART_CURWATCHIMGID;
    /**
     * Reading the id and writing the image use two different characteristics of the same service,
     * and the callbacks below tell them apart by UUID string.
     */
    private static final String BLEWRITECHARACTERISTIC = WiBleAttributes.BLECHART_SENDWATCHIMG;


    /**
     * @brief : WiWatchBk : Constructor
     * @param access
     */
    public WiWatchBk(BleAccess access){ mBleAccess = access; }

    /**
     * getWatchBackgroundId : Function to read the my watch background image id from device
     * @param listener
     */
    public void getWatchBackgroundId(WiWatchBkListener listener)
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
        // A new reader per request, with this object as listener, so the id arrives through
        // onBleReadData.
        mBleReadData = new BleReadData(mBleAccess);
        if(mBleReadData != null)
        {
            mBleReadData.ReadCharacteristic(BLESERVICE,BLEREADCHARACTERISTIC,this);
        }
    }

    /**
     * setWatchBackground : Function to set my watch image from device
     * @param strImageId
     * @param imageData
     * @param listener
     */
    public void setWatchBackground(String strImageId, byte[] imageData, WiWatchBkListener listener)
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
        else if(imageData == null)
        {
            // A null image is rejected before any bytes are built, with no callback.
            Log.e(TAG,"ERROR : Image data cannot be null.");
            return;
        }

        byte[] byteIId = null;
        byte[] byteTotal = null;
        byte[] byteSend = null;

        int nTotalSize = 0;

        // Image data plus a 12-byte header (4-byte length, 8-byte image id)
        nTotalSize = imageData.length + 12;

        // The length counts the header too: a 100-byte image gives 112, and IntToBytes turns that
        // into the first four bytes of the stream.
        byteTotal = WiChangeData.IntToBytes(nTotalSize);

        // An id of other than 8 bytes, in the platform default charset, is cut to its first 8 bytes
        // or padded with zero bytes to 8, as the 12-byte header counts.
        if(strImageId.getBytes().length != 8)
        {
            // For example, a 5-byte id gets three zero bytes appended, and a 10-byte id loses its
            // last two.
            byteIId = Arrays.copyOf(strImageId.getBytes(),8);
        }
        else
        {
            byteIId = strImageId.getBytes();
        }

        // Stored before the stream is built so the IOException branch can report to this listener.
        mWriteCallback = listener;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteTotal,0,byteTotal.length);
            out.write(byteIId,0,byteIId.length);
            out.write(imageData,0,imageData.length);

            // Stream layout: total length, then the 8-byte id, then the image, in that order.
            mDataBuf = new ByteArrayInputStream(out.toByteArray());
            out.close();

            // Send the first 20-byte chunk; the rest follows in onBleWrite
            byteSend = new byte[20];
            // The first write starts only when more than 20 bytes are buffered; with the 12-byte
            // header this needs an image longer than 8 bytes.
            if(mDataBuf != null && mDataBuf.available() > 20)
            {
                if(byteSend != null)
                {
                    mDataBuf.read(byteSend,0,20);

                    mBleWriteData = new BleWriteData(mBleAccess);
                    if(mBleWriteData != null)
                    {
                        // Later chunks are sent from onBleWrite, which is called when this write
                        // completes.
                        mBleWriteData.WriteCharacteristicData(byteSend,BLESERVICE,BLEWRITECHARACTERISTIC,this);
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"ERROR : Byte array combined fail.");
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetWatchBackgroundImageFail(BluetoothGatt.GATT_FAILURE);
            }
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
            if(characteristic.getUuid().toString().equals(BLEREADCHARACTERISTIC))
            {
                String strBuf = null;

                // The whole value, from offset 0, is read as a string and passed on as the image
                // id.
                strBuf = characteristic.getStringValue(0);

                if(mReadCallback != null)
                {
                    mReadCallback.onGetWatchBackgroundImageId(characteristic,strBuf);
                }
            }
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status)
    {
        if(characteristic != null)
        {
            if(characteristic.getUuid().toString().equals(BLEREADCHARACTERISTIC))
            {
                if(mReadCallback != null)
                {
                    mReadCallback.onGetWatchBackgroundImageIdFail(status);
                }
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status)
    {
        Log.e(TAG,"ERROR : Read Access Failed.");
        if(mReadCallback != null)
        {
            mReadCallback.onGetWatchBackgroundImageIdFail(status);
        }
    }

    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        // Only completions on the image characteristic advance the upload.
        if(characteristic.getUuid().toString().equals(BLEWRITECHARACTERISTIC))
        {
            if(mDataBuf != null)
            {
                // Complete writing image screen data
                if((mDataBuf.available() == 0))
                {
                    if(mWriteCallback != null)
                    {
                        mWriteCallback.onSetWatchBackgroundImage(characteristic);
                    }
                }

                // Not completed. Image data is sending
                if(mDataBuf.available() > 20)
                {
                    byte[] byteSend = null;

                    byteSend = new byte[20];
                    if(byteSend != null)
                    {
                        // Takes the next 20 bytes, and the log line then shows how many remain.
                        mDataBuf.read(byteSend,0,20);

                        // The writer made in setWatchBackground is reused; a new one is built only
                        // when none exists.
                        if(mBleWriteData == null)
                        {
                            mBleWriteData = new BleWriteData(mBleAccess);
                        }

                        if(mBleWriteData != null)
                        {
                            mBleWriteData.WriteCharacteristicData(byteSend,BLESERVICE,BLEWRITECHARACTERISTIC,this);
                            Log.d(TAG,"Sending image data (" + mDataBuf.available() + ")");
                        }
                    }
                }
                else
                    {
                    byte[] byteSend = null;
                    // The remaining 20 or fewer bytes are sent as one final chunk.
                    byteSend = new byte[mDataBuf.available()];
                    if(byteSend != null)
                    {
                        mDataBuf.read(byteSend,0,mDataBuf.available());

                        if(mBleWriteData == null)
                        {
                            mBleWriteData = new BleWriteData(mBleAccess);
                        }

                        if(mBleWriteData != null)
                        {
                            mBleWriteData.WriteCharacteristicData(byteSend,BLESERVICE,BLEWRITECHARACTERISTIC,this);
                        }
                    }


                }
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status)
    {
        // Write failures on the image characteristic end the upload from the listener's view; no
        // further chunks are sent, because only onBleWrite sends them.
        if(characteristic.getUuid().toString().equals(BLEWRITECHARACTERISTIC))
        {
            if(mWriteCallback != null)
            {
                mWriteCallback.onSetWatchBackgroundImageFail(status);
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
            mWriteCallback.onSetWatchBackgroundImageFail(status);
        }
    }

}
