/*
 * Receives WiSleepHistoryCount results: the entry count, a reset confirmation, or a failure status
 * for either.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WiSleepHistoryCountListener {
    void onResetSleepHistory(BluetoothGattCharacteristic characteristic);
    void onResetSleepHistoryFail(int status);
    void onGetSleepHistoryCount(BluetoothGattCharacteristic characteristic, int nCount);
    void onGetSleepHistoryCountFail(int status);
}
