/*
 * Receives WiSleepTarget results: sleep time and target, or a failure status.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WiSleepTargetListener {
    void onGetSleepTarget(BluetoothGattCharacteristic characteristic, int nSleepTime, int nTarget);
    void onGetSleepTargetFail(int status);
}
