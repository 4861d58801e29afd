/*
 * Receives each decoded sleep history entry with its countdown index, or a failure status ending
 * the pass.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

public interface WiSleepHistoryListener {
    void onGetSleepHistory(BluetoothGattCharacteristic characteristic, WiDATATYPE.SLEEPTYPE sleepType, Date date, int infoIdx);
    void onGetSleepHistoryFail(int status);
}
