/*
 * Reads and writes a device's city name as text on one characteristic of a weather service,
 * through a shared BleAccess. getCityName and setCityName each store the caller's listener, build
 * a fresh read or write helper and pass this object in as its listener. Results come back through
 * the BLE callback methods, which act only when the characteristic UUID matches the city-name one,
 * then forward the text, confirmation or status to the stored listener. Reads and writes keep
 * separate listeners, and a second call in the same direction replaces the earlier one.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteListener;
import com.welnora.ible.BleWriteString;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Get / Set Wi-BLE City Name ( String )
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class WiCityName implements BleReadDataListener, BleWriteListener
{
    private static final String TAG = WiCityName.class.getSimpleName();

    /**
     * The callbacks compare UUID.toString(), which is lowercase, against BLECHARACTERISTIC, so
     * that constant must be written in the same form for any result to be forwarded.
     */
    private static final String BLESERVICE          = WiBleAttributes.BLESVC_WEATHER;
    private static final String BLECHARACTERISTIC   = WiBleAttributes.BLECHART_CITYNAME;

    protected BleAccess         mBleAccess          = null;
    protected BleReadData       mBleReadData        = null;
    protected BleWriteString    mBleWriteStr        = null;

    /**
     * Only the latest listener per direction is kept; callbacks that arrive before any request
     * find null and are dropped.
     */
    private WiCityNameListener  mReadCallback       = null;
    private WiCityNameListener  mWriteCallback      = null;


    public WiCityName(BleAccess pAccess) {
        mBleAccess = pAccess;
    }

    public void getCityName(WiCityNameListener pListener) {
        if (pListener == null) {
            Log.w( TAG, "WARNING : Listener should be not null.");
            return;
        }

        if (mBleAccess == null) {
            Log.e( TAG, "ERROR : Access object cannot be null.");
            return;
        }

        // The listener is stored before the request starts, so the callback path already has a
        // target.
        mReadCallback = pListener;
        mBleReadData = new BleReadData( mBleAccess );
        if (mBleReadData != null) {
            mBleReadData.ReadCharacteristic( BLESERVICE, BLECHARACTERISTIC, this );
        }
    }

    public void setCityName(String strCityName, WiCityNameListener pListener) {
        // With no listener the write is not sent at all, since its outcome could not be reported.
        if (pListener == null) {
            Log.w( TAG, "WARNING : Listener should be not null.");
            return;
        }

        if (mBleAccess == null) {
            Log.e( TAG, "ERROR : Access object cannot be null.");
            return;
        }

        mWriteCallback = pListener;
        mBleWriteStr = new BleWriteString( mBleAccess );
        if (mBleWriteStr != null) {
            mBleWriteStr.WriteCharacteristicString( strCityName, BLESERVICE, BLECHARACTERISTIC, this );
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Read Callbacks
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return;
        }
        // Results for other characteristics are skipped, so only the city-name read reaches the
        // listener.
        if (characteristic.getUuid().toString().equals( BLECHARACTERISTIC )) {
            // Decodes the whole value from offset 0 as text and hands it on together with the
            // characteristic.
            String strBuf = characteristic.getStringValue( 0 );
            if (mReadCallback != null) {
                mReadCallback.onGetCityName( characteristic, strBuf );
            }
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status) {
        // A failure whose UUID is not the city-name one is not forwarded.
        if (characteristic.getUuid().toString().equals( BLECHARACTERISTIC )) {
            if (mReadCallback != null ) {
                mReadCallback.onGetCityNameFail( status );
            }
        }
    }

    @Override
    public void onBleReadAccessFail(int status) {
        // Access failures carry no characteristic, so they go to whichever read listener is stored
        // without any UUID check.
        Log.e( TAG, "ERROR : Read Access Failed." );
        if (mReadCallback != null) {
            mReadCallback.onGetCityNameFail( status );
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Write Callbacks
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().toString().equals( BLECHARACTERISTIC )) {
            if (mWriteCallback != null) {
                mWriteCallback.onSetCityName( characteristic );
            }
        }
    }

    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().toString().equals( BLECHARACTERISTIC )) {
            if (mWriteCallback != null) {
                mWriteCallback.onSetCityNameFail( status );
            }
        }
    }

    @Override
    public void onBleWriteAccessFail(int status) {
        // As on the read side, an access failure reaches the stored write listener with no UUID
        // check.
        Log.e( TAG, "ERROR : Write Access Failed." );
        if (mWriteCallback != null ) {
            mWriteCallback.onSetCityNameFail( status );
        }
    }
}
