package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 목적 : 걷기에 대한 클래스.
 */
public class WiPedoInfo implements BleReadDataListener {
    private static final String TAG = WiPedoInfo.class.getSimpleName();

    /**
     * The service UUID is used only to address requests. Replies are matched on BLECHARACTERISTIC
     * alone.
     */
    private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_CURPEDOINFO;

    protected BleAccess mBleAccess = null;

    protected BleReadData mBleReadData = null;          // 읽기 객체. 새로운 읽기 요청 마다 재 생성.

    private WiPedoInfoListener mReadCallback = null;    // 현재 걷기 조회 리턴 콜백.

    /**
     * 목적 : 생성자. 부모로 부터 엑세스 객체를 전달 받고 가진다.
     * @param Access    엑세스 객체.
     */
    public WiPedoInfo(BleAccess Access) {
        mBleAccess = Access;
    }

    /**
     * 목적 : (Public) 현재 걷기 정보를 획득.
     * @param Listener  요청에 대한 응답 리스너.
     */
    public void getCurPedoInfo(WiPedoInfoListener Listener) {
        if (Listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            // Only one read listener is kept. A second request made before the first reply
            // replaces it, so the earlier listener never hears back from this object.
            mReadCallback = Listener;

            // 새로운 요청이 왔으면, 기존 객체 파기에 대해 Handler 의 Garbage Collector 가 수행하도록 한다.
            mBleReadData = new BleReadData(mBleAccess);
            if (mBleReadData != null) {
                mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
            }       // End of if (mBleReadData != null)
        }
    }

    //region BleReadDataListener interface functions.

    /**
     * Characteristic 데이터를 읽어서 왔을 때 데이터 파싱에 사용.
     * @param Gatt      BluetoothGatt 객체.
     * @param Charas    Data 수신한 Characteristic. Property 및 Service 객체로 부터 Service 에 대한 UUID(getService()) 와
     *                  Charectertistic 대한 UUID(getUuid()) 를 가져와 값이 맞는지 확인 할 수 있다.
     */
    @Override
    public void onBleReadData(BluetoothGatt Gatt, BluetoothGattCharacteristic Charas) {
        // A null characteristic or a reply for another characteristic is reported to the listener
        // as GATT_FAILURE, not ignored as WiRingMode and WiSleepAutoTime do.
        if ((Charas != null) && (Charas.getUuid().toString().equals(BLECHARACTERISTIC)))
        {
            byte[] byteBuf = Charas.getValue();
            int nSteps = 0;
            Date theDate = null;

            // The reply must be exactly 12 bytes: a 4-byte step count followed by an 8-byte BCD
            // date. Any other length fails before parsing.
            if (byteBuf.length != 12) {
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetPedoInfoFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            byte[] byteState = new byte[4];
            byte[] byteDate = new byte[8];

            try {
                // The stream is read in order, so the first 4 bytes always become the step count
                // and the next 8 the date.
                ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                if (bInput != null) {
                    if (byteState != null) {
                        bInput.read(byteState, 0, 4);
                        nSteps = WiChangeData.ByteToInt(byteState);
                    }

                    if (byteDate != null) {
                        bInput.read(byteDate, 0, 8);
                        theDate = WiChangeData.ChangeBCDtoDate(byteDate);
                    }
                    bInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mReadCallback != null) {
                    mReadCallback.onGetPedoInfoFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            // The date is forwarded without a null check, unlike WiSleepAutoTime, which fails when
            // a decoded date is null.
            if (mReadCallback != null) {
                mReadCallback.onGetPedoInfo(Charas, nSteps, theDate);
            }
        } else {
            if (mReadCallback != null) {
                mReadCallback.onGetPedoInfoFail(BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    /**
     * Characteristic 에대한 읽기 수행 실패.
     * @param Charas    Characteristic 객체로, 어떤 값(Service, Characteristic)을 읽지 못했는지를 알 수 있다.
     * @param status    실패 상태 값.
     */
    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic Charas, int status) {
        // Failures for other characteristics are dropped here, while onBleReadData reports them.
        if (Charas != null && Charas.getUuid().toString().equals(BLECHARACTERISTIC))
        {
            if (mReadCallback != null) {
                mReadCallback.onGetPedoInfoFail(status);
            }
        }
    }

    /**
     * Characteristic 읽기 연결 자체가 실패일 경우.
     * @param status    실패 상태 값.
     */
    @Override
    public void onBleReadAccessFail(int status) {
        Log.e(TAG, "ERROR : Read Access Failed.");
        // An access failure carries no characteristic, so it always goes to the current read
        // listener.
        if (mReadCallback != null) {
            mReadCallback.onGetPedoInfoFail(status);
        }
    }

    //endregion
}
