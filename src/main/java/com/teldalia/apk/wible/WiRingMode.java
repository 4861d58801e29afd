package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteData;
import com.welnora.ible.BleWriteListener;

/**
 * 목적 : 링 모드에 대한 정보 .
 */
public class WiRingMode implements BleReadDataListener, BleWriteListener {
    private static final String TAG = WiRingMode.class.getSimpleName();

    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    /**
     * Both get and set use this one characteristic under the same service as WiReminder.
     */
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_RINGMODE;

    protected BleAccess mBleAccess = null;          // 접근에 대한 객체.

    protected BleReadData mBleReadData = null;      // 읽기 객체. 새로운 읽기 요청 마다 재 생성.
    protected  BleWriteData mBleWriteData = null;   // 쓰기 객체. 새로운 쓰기 요청 마다 재 생성.

    /**
     * Reads arrive through BleReadDataListener and writes through BleWriteListener. Separate
     * listeners let a pending get and a pending set each report to their own caller.
     */
    private WiRingModeListener mReadCallback = null;    // 링 모드 조회 리턴 콜백.
    private WiRingModeListener mWriteCallback = null;   // 링 모드 설정 콜백.

    /**
     * 목적 : 생성자. 부모로 부터 엑세스 객체를 전달 받고 가진다.
     * @param Access    엑세스 객체.
     */
    public WiRingMode(BleAccess Access) {
        mBleAccess = Access;
    }

    /**
     * 목적 : 링 모드를 조회한다.
     * @param Listener      요청에 대한 응답 리스너.
     */
    public void getRingMode(WiRingModeListener Listener) {
        if (Listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            // A second get made before the first reply replaces this listener, so the earlier one
            // never hears back.
            mReadCallback = Listener;

            // 새로운 요청이 왔으면, 기존 객체 파기에 대해 Handler 의 Garbage Collector 가 수행하도록 한다.
            mBleReadData = new BleReadData(mBleAccess);
            if (mBleReadData != null) {
                mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
            }       // End of if (mBleReadData != null)
        }
    }

    /**
     * 목적 : 링 모드를 설정한다.
     * @param RingMode      링 모드. WiDATATYPE.RINGMODE 참조.
     * @param Listener      요청에 대한 응답 리스너.
     */
    public void setRingMode(WiDATATYPE.RINGMODE RingMode, WiRingModeListener Listener) {
        if (Listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            mWriteCallback = Listener;
            // The payload is exactly what RingModeToBytes returns. The read side expects 4 bytes
            // back.
            byte[] byteMode = WiDATATYPE.RingModeToBytes(RingMode);

            // 새로운 요청이 왔으면, 기존 객체 파기에 대해 Handler 의 Garbage Collector 가 수행하도록 한다.
            mBleWriteData = new BleWriteData(mBleAccess);
            if (mBleWriteData != null) {
                mBleWriteData.WriteCharacteristicData(byteMode, BLESERVICE, BLECHARACTERISTIC, this);
            }       // End of if (mBleWriteData != null)
        }
    }

    //region BleReadDataListener interface functions.

    /**
     * Characteristic 데이터를 읽어서 데이터를 리턴한다. 다른 Characteristic 은 무시한다.
     * @param Gatt      BluetoothGatt 객체.
     * @param Charas    Data 수신한 Characteristic. Property 및 Service 객체로 부터 Service 에 대한 UUID(getService()) 와
     *                  Charectertistic 대한 UUID(getUuid()) 를 가져와 값이 맞는지 확인 할 수 있다.
     *                  리턴 : WiDATATYPE.RINGMODE 참조.
     */
    @Override
    public void onBleReadData(BluetoothGatt Gatt, BluetoothGattCharacteristic Charas) {
        if (Charas != null) {
            // Replies for other characteristics are ignored silently, but a null characteristic is
            // reported as failure below.
            if (!Charas.getUuid().toString().equals(BLECHARACTERISTIC)) {
                return;
            }

            byte[] byteBuf = Charas.getValue();
            // The mode must be exactly 4 bytes (no value fails too). It is converted to an int and
            // then mapped to the enum by IntToRingMode.
            if (byteBuf == null || byteBuf.length != 4) {
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetRingModeFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            int nMode;
            WiDATATYPE.RINGMODE ringMode;

            if (byteBuf != null) {
                nMode = WiChangeData.ByteToInt(byteBuf);
                ringMode = WiDATATYPE.IntToRingMode(nMode);
                if (mReadCallback != null) {
                    mReadCallback.onGetRingMode(Charas, ringMode);
                }
            } else {
                if (mReadCallback != null) {
                    mReadCallback.onGetRingModeFail(BluetoothGatt.GATT_FAILURE);
                }
            }
        } else {
            if (mReadCallback != null) {
                mReadCallback.onGetRingModeFail(BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    /**
     * Characteristic 에대한 읽기 수행 실패.
     * @param Charas        Characteristic 객체로, 어떤 값(Service, Characteristic)을 읽지 못했는지를 알 수 있다.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleReadDataFail(BluetoothGattCharacteristic Charas, int status) {
        // Only failures for this characteristic are forwarded to the read listener.
        if (Charas.getUuid().toString().equals(BLECHARACTERISTIC) && (mReadCallback != null)) {
            mReadCallback.onGetRingModeFail(status);
        }
    }

    /**
     * Characteristic 읽기 연결 자체가 실패일 경우.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleReadAccessFail(int status) {
        // An access failure carries no characteristic, so a read-side access failure always goes
        // to the read listener, never the write one.
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetRingModeFail(status);
        }
    }

    //endregion

    //region BleWriteListener interface functions.

    /**
     * Characteristic 쓰기 완료 시 결과를 리턴한다.
     * @param Gatt          BluetoothGatt 객체.
     * @param Charas        Data 수신한 Characteristic. Property 및 Service 객체로 부터 Service 에 대한 UUID(getService()) 와
     *                      Charectertistic 대한 UUID(getUuid()) 를 가져와 값이 맞는지 확인 할 수 있다.
     */
    @Override
    public void onBleWrite(BluetoothGatt Gatt, BluetoothGattCharacteristic Charas) {
        if (Charas.getUuid().toString().equals(BLECHARACTERISTIC) && (mWriteCallback != null)) {
            mWriteCallback.onSetRingMode(Charas);
        }
    }

    /**
     * Characteristic 에대한 쓰기 수행 실패.
     * @param Charas        Characteristic 객체로, 어떤 값(Service, Characteristic)을 쓰지 못했는지를 알 수 있다.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleWriteFail(BluetoothGattCharacteristic Charas, int status) {
        if (Charas.getUuid().toString().equals(BLECHARACTERISTIC) && (mWriteCallback != null)) {
            mWriteCallback.onSetRingModeFail(status);
        }
    }

    /**
     * Characteristic 쓰기 연결 자체가 실패일 경우.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleWriteAccessFail(int status) {
        // A write-side access failure always goes to the write listener only.
        Log.e(TAG, "ERROR : Write Access Failed.");
        if (mWriteCallback != null) {
            mWriteCallback.onSetRingModeFail(status);
        }
    }

    //endregion
}
