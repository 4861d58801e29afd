/*
 * Receives WiSleepMode results: a completed write, a read with decoded mode and start time, or a
 * failure status.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

public interface WiSleepModeListener {
    void onSetSleepMode(BluetoothGattCharacteristic characteristic);
    void onSetSleepModeFail(int status);
    void onGetSleepMode(BluetoothGattCharacteristic characteristic, WiDATATYPE.SLEEPMODE sleepMode, Date startTime);
    void onGetSleepModeFail(int status);
}
