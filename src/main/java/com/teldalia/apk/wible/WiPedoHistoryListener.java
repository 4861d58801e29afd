package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

/**
 * 목적 : 걷기 이력에 대한 응답 리스너 인터페이스.
 */
public interface WiPedoHistoryListener {
    /**
     * 걷기 이력 획득 실패 시 호출 함수.
     * @param Status    실패 상태 값.
     */
    void onGetPedoHistoryFail(int Status);

    /**
     * 걷기 이력 획득 시 호출 함수.
     * @param Charas    수신 받은 Characteristic.
     * @param Steps     걷기 기수.
     * @param LogTime   걷기 시간.
     * @param nIndex    이력 항목 값.
     */
    void onGetPedoHistory(BluetoothGattCharacteristic Charas, int Steps, Date LogTime, int nIndex);
}
