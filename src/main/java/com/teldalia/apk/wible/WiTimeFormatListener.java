package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/***********************************************************************************************
 *
 * @brief   : WiTimeFormatListener
 * This is a listener to receive responses from the watch.
 *
 **********************************************************************************************/

public interface WiTimeFormatListener
{
    /**
     * onGetTimeFormat : This function is used by the callback method for the time format.
     * This interface function is used to receive the time format from watch.
     *
     * @param   characteristic : BLE characteristic object
     * @param   tf : time format value
     */
    void onGetTimeFormat(BluetoothGattCharacteristic characteristic, WiDATATYPE.TIMEFORMAT tf);

    /**
     * onGetTimeFormatFail : Callback used if an error occurs during the time format receiving operation.
     * @param nFailStatus : int type error code
     */
    void onGetTimeFormatFail(int nFailStatus);

    /**
     * onSetTimeFormat : Callback after processing the time format writing.
     * This callback is used when time format is written to the watch.
     *
     * @param   characteristic : BLE characteristic object
     */
    void onSetTimeFormat(BluetoothGattCharacteristic characteristic);


    /**
     * onSetTimeFormatFail : Callback to use if an error occurs in the time format writing process.
     * @param nFailStatus : int type error code
     */
    void onSetTimeFormatFail(int nFailStatus);

}
