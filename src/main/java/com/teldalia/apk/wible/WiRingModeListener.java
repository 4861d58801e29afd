package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 목적 : 링 모드 값에 대한 결과를 받기 위한 리스너 인터페이스.
 */
public interface WiRingModeListener {
    /**
     * 링 모드 설정 실패.
     * @param Status    실패 상태 값.
     */
    void onSetRingModeFail(int Status);

    /**
     * 링 모드 설정 성공.
     * @param Charas    수신 받은 Characteristic.
     */
    void onSetRingMode(BluetoothGattCharacteristic Charas);

    /**
     * 링 모드 획득 실패.
     * @param Status    실패 상태 값.
     */
    void onGetRingModeFail(int Status);

    /**
     * 링 모드 획득 성공.
     * @param Charas        수신 받은 Characteristic.
     * @param RingMode      링 모드. WiDATATYPE.RINGMODE 참조.
     */
    void onGetRingMode(BluetoothGattCharacteristic Charas, WiDATATYPE.RINGMODE RingMode);
}
