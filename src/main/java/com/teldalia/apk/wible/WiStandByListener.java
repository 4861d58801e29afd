package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/************************************************************************************************
 *
 * @brief   :   WiStandByListener
 * This is listener to receive responses from the watch for standby time.
 *
 ***********************************************************************************************/

public interface WiStandByListener
{
    /**
     * onGetStandByTime : This function is used by the callback method for the standby time slot.
     * This interface function is used to receive the standby time slot from watch
     *
     * @param characteristic    BLE characteristic object
     * @param nStandbyTime      standby time (seconds)
     */
    void onGetStandByTime(BluetoothGattCharacteristic characteristic,int nStandbyTime);

    /**
     * onGetStandByTimeFail : Callback used if an error occurs during the standby time slot receiving operation.
     *
     * @param nFailStatus int type error code
     */
    void onGetStandByTimeFail(int nFailStatus);

    /**
     * onSetStandByTime : Callback after processing the standby time writing.
     * This callback is used if the standby time is written to watch.
     *
     * @param characteristic    BLE characteristic object
     */
    void onSetStandByTime(BluetoothGattCharacteristic characteristic);

    /**
     * onSetStandByTimeFail : A callback that is used if an error occurs in the standby time writing process.
     *
     * @param nFailStatus int type error code
     */
    void onSetStandByTimeFail(int nFailStatus);

}
