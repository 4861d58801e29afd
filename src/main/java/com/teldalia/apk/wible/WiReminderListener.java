package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 목적 : 리마인더 설정에 대한 결과를 받기 위한 리스너 인터페이스.
 */
public interface WiReminderListener {
    /**
     * 리마인더 설정 실패.
     * @param Status    실패 상태 값.
     */
    void onSetReminderFail(int Status);

    /**
     * 리마인더 설정 성공.
     * @param Charas    수신 받은 Characteristic.
     */
    void onSetReminder(BluetoothGattCharacteristic Charas);
}
