/*
 * Reads a four-byte bit mask of supported languages from one settings characteristic and turns it
 * into a map from language id to language name. getSupportedLanguages checks its arguments, stores
 * the listener and starts an asynchronous BLE read with this object as the BLE listener. The BLE
 * layer then calls onBleReadData or one of the failure methods, which match the characteristic
 * UUID and forward the map or a status to the stored listener. Each set bit from bit 0 to bit 14
 * adds one fixed language entry.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;

import java.util.HashMap;
import java.util.Map;

/****************************************************************************************
 *
 * @brief : WiSupportLanguage
 *  It is a class to control the language.
 *  This class can get supported languages on device.
 *
 ***************************************************************************************/

public class WiSupportLanguage implements BleReadDataListener
{
    /*****************************************************************************************
     *
     *  Private member variables and objects
     *
     ****************************************************************************************/
    private static final String TAG = WiSupportLanguage.class.getSimpleName();

    /**
     * Gateway given to each new BleReadData; when null, getSupportedLanguages logs an error and
     * returns with no callback.
     */
    protected BleAccess mBleAccess = null;
    protected BleReadData mBleReadData = null;
    /**
     * Listener of the latest request; a later call replaces it even while an earlier read is
     * pending.
     */
    private WiSupportLanguageListener mReadCallback = null;


    // Support Language service, characteristic
    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    /**
     * Compared with characteristic.getUuid().toString(), which yields lowercase hex, so it must
     * match that form exactly for results to be forwarded.
     */
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_SUPPORTLANGUAGE;


    /*************************************************************************************
     * @brief : WiSupportLanguage : Constructor
     * @param access
     *************************************************************************************/

    public WiSupportLanguage(BleAccess access){ mBleAccess = access; }


    /*************************************************************************************
     * @brief :  getSupportedLanguages : Function to read supported languages from device
     * @param listener
     *************************************************************************************/

    public void getSupportedLanguages(WiSupportLanguageListener listener)
    {
        // A null listener is rejected first, so no read starts and nothing is reported.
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
        // A new reader per request, with this object as its listener, so the answer arrives
        // through the callbacks below.
        mBleReadData = new BleReadData(mBleAccess);
        if(mBleReadData != null)
        {
            mBleReadData.ReadCharacteristic(BLESERVICE,BLECHARACTERISTIC,this);
        }
    }


    /*************************************************************************************
     * @brief : BleReadData Interface implementation
     * @param gatt
     * @param characteristic
     ************************************************************************************/

    @Override
    public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if(characteristic != null)
        {
            // Values of other characteristics are ignored without a callback.
            if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
            {
                byte[] byteBuf = characteristic.getValue();

                // Only a four-byte value is decoded; any other length is reported as GATT_FAILURE
                // and no map is built.
                if(byteBuf.length != 4)
                {
                    Log.e(TAG,"ERROR : Received data from device is incorrect.");
                    if(mReadCallback != null)
                    {
                        mReadCallback.onGetSupportedLanguagesFail(BluetoothGatt.GATT_FAILURE);
                    }

                    return;
                }

                // WiChangeData.ByteToInt turns the four bytes into the mask tested below.
                int nSL = WiChangeData.ByteToInt(byteBuf);

                // Each bit of the received value flags one supported language
                Map<Integer,String> map = new HashMap<>();
                // Keys are WiDATATYPE language ids and values are language names; a mask of 0
                // yields an empty map, which is still delivered as success, and bits 15 and above
                // are never tested.
                if(map != null)
                {
                    // For example nSL = 0x0000000B has bits 0, 1 and 3 set, so English, French and
                    // Portuguese are added and no other language.
                    if((nSL & 0x00000001) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_ENGLISH,WiDATATYPE.WILAN_ENGLISH); }
                    if((nSL & 0x00000002) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_FRENCH,WiDATATYPE.WILAN_FRENCH); }
                    if((nSL & 0x00000004) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_SPANISH,WiDATATYPE.WILAN_SPANISH); }
                    if((nSL & 0x00000008) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_PORTUGUESE,WiDATATYPE.WILAN_PORTUGUESE); }
                    if((nSL & 0x00000010) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_ITALIAN,WiDATATYPE.WILAN_ITALIAN); }
                    if((nSL & 0x00000020) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_GERMAN,WiDATATYPE.WILAN_GERMAN); }
                    if((nSL & 0x00000040) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_DUTCH,WiDATATYPE.WILAN_DUTCH); }
                    if((nSL & 0x00000080) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_RUSSIAN,WiDATATYPE.WILAN_RUSSIAN); }
                    if((nSL & 0x00000100) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_POLISH,WiDATATYPE.WILAN_POLISH); }
                    if((nSL & 0x00000200) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_ARABIC,WiDATATYPE.WILAN_ARABIC); }
                    if((nSL & 0x00000400) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_THAI,WiDATATYPE.WILAN_THAI); }
                    if((nSL & 0x00000800) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_CHINESETRADITIONAL,WiDATATYPE.WILAN_CHINESETRADITIONAL); }
                    if((nSL & 0x00001000) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_CHINESESIMPLIFIED,WiDATATYPE.WILAN_CHINESESIMPLIFIED); }
                    if((nSL & 0x00002000) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_JAPANESE,WiDATATYPE.WILAN_JAPANESE); }
                    if((nSL & 0x00004000) != 0x00000000){ map.put(WiDATATYPE.WILAN_ID_KOREAN,WiDATATYPE.WILAN_KOREAN); }
                }

                // Success hands the listener the characteristic and the map built above.
                if(mReadCallback != null)
                {
                    mReadCallback.onGetSupportedLanguages(characteristic,map);
                }
            }
        }
    }

    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int status)
    {
        if(characteristic != null)
        {
            // Only failures of the supported-language characteristic reach the listener.
            if(characteristic.getUuid().toString().equals(BLECHARACTERISTIC))
            {
                if(mReadCallback != null)
                {
                    mReadCallback.onGetSupportedLanguagesFail(status);
                }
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
            mReadCallback.onGetSupportedLanguagesFail(status);
        }
    }
}
