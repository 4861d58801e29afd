package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;

/*************************************************************************************************
 *
 * @brief   : WiSupportLanguageListener
 * This is a listener to receive responses from the watch.
 *
 *************************************************************************************************/

public interface WiSupportLanguageListener
{
    /**
     * onGetSupportedLanguages : This function is used by the callback method for the supported language.
     * This interface function is used to receive the supported language information from watch.
     *
     * @param characteristic : BLE characteristic object
     * @param map : Language map information
     */
    void onGetSupportedLanguages(BluetoothGattCharacteristic characteristic,Map<Integer, String> map);

    /**
     * onGetSupportedLanguagesFail : A callback that is used if an error occurs in the supported language retrieval process.
     * @param nFailStatus : int type error code
     */
    void onGetSupportedLanguagesFail(int nFailStatus);

}
