package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 목적 : 걷기 이력 개수에 대한 응답 리스너 인터페이스.
 */
public interface WiPedoHistoryCountListener {
    /**
     * 걷기 이력의 개수 획득 실패 시 호출 함수.
     * @param Status    실패 상태 값.
     */
    void onGetPedoHistoryCountFail(int Status);

    /**
     * 걷기 이력의 개수 획득 시 호출 함수.
     * @param Charas    수신 받은 Characteristic.
     * @param nCount    걷기 이력의 개수.
     */
    void onGetPedoHistoryCount(BluetoothGattCharacteristic Charas, int nCount);

    /**
     * 걷기 이력 초기화 실패 시 호출 함수.
     * @param Status    실패 상태 값.
     */
    void onResetPedoHistoryFail(int Status);

    /**
     * 걷기 이력 초기화 시 호출 함수.
     * @param Charas    수신 받은 Characteristic.
     */
    void onResetPedoHistory(BluetoothGattCharacteristic Charas);
}
