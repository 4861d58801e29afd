package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

/**
 * 목적 : 현재 걸음 정보에 대한 응답 리스너 인터페이스.
 */
public interface WiPedoInfoListener {

    /**
     * 현재 걷기 정보 획득 실패 시 호출 함수.
     * @param Status    실패 상태 값.
     */
    void onGetPedoInfoFail(int Status);

    /**
     * 현재 걷기 정보 획득 시 호출 함수.
     * @param Charas    수신 받은 Characteristic.
     * @param nSteps    현재 걷기 기수.
     * @param LogTime   현재 걷기 시간.
     */
    void onGetPedoInfo(BluetoothGattCharacteristic Charas, int nSteps, Date LogTime);
}
