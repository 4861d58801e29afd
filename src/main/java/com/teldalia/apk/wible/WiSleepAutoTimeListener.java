package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

/**
 * 목적 : 자동 수면시간 설정 값에 대한 결과를 받기 위한 리스너 인터페이스.
 */
public interface WiSleepAutoTimeListener {
    /**
     * 자동 수면시간 설정 실패.
     * @param Status    실패 상태 값.
     */
    void onSetSleepAutoTimeFail(int Status);

    /**
     * 자동 수면시간 설정 성공.
     * @param Charas    수신 받은 Characteristic.
     */
    void onSetSleepAutoTime(BluetoothGattCharacteristic Charas);

    /**
     * 자동 수면시간 설정 획득 실패.
     * @param Status    실패 상태 값.
     */
    void onGetSleepAutoTimeFail(int Status);

    /**
     * 자동 수면시간 설정 획득 성공.
     * @param Charas        수신 받은 Characteristic.
     * @param StartDateTime 자동 수면 시작 시간.
     * @param EndDateTime   자동 수면 종료 시간.
     */
    void onGetSleepAutoTime(BluetoothGattCharacteristic Charas, Date StartDateTime, Date EndDateTime);
}
