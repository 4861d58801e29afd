package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteData;
import com.welnora.ible.BleWriteListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 목적 : 자동 수면 시간 조회 및 설정.
 */
public class WiSleepAutoTime implements BleReadDataListener, BleWriteListener {
    private static final String TAG = WiSleepAutoTime.class.getSimpleName();

    private static final String BLESERVICE = WiBleAttributes.BLESVC_HEALTH;
    /**
     * Both get and set use this one characteristic under the same service as WiPedoInfo. Start is
     * written before end, and the read side parses them in that order.
     */
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_AUTOSLEEPPERIOD;

    protected BleAccess mBleAccess = null;          // 접근에 대한 객체.

    protected BleReadData mBleReadData = null;      // 읽기 객체. 새로운 읽기 요청 마다 재 생성.
    protected  BleWriteData mBleWriteData = null;   // 쓰기 객체. 새로운 쓰기 요청 마다 재 생성.

    /**
     * Read and write replies come through different listener interfaces. Separate listeners keep a
     * pending get and a pending set from answering each other's caller.
     */
    private WiSleepAutoTimeListener mReadCallback = null;    // 자동 수면 설정 조회 리턴 콜백.
    private WiSleepAutoTimeListener mWriteCallback = null;   // 자동 수면 설정 설정 콜백.

    /**
     * 목적 : 생성자. 부모로 부터 엑세스 객체를 전달 받고 가진다.
     * @param Access    엑세스 객체.
     */
    public WiSleepAutoTime(BleAccess Access) {
        mBleAccess = Access;
    }

    /**
     * 목적 : 자동 수면 설정을 조회한다.
     * @param Listener      요청에 대한 응답 리스너.
     */
    public void getSleepAutoTime(WiSleepAutoTimeListener Listener) {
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
     * 목적 : (Public) 자동 수면 정보를 설정.
     * @param StartDateTime     시작 시간.
     * @param EndDateTime       종료 시간.
     * @param Listener          요청에 대한 응답 리스너.
     */
    public void setSleepAutoTime(Date StartDateTime, Date EndDateTime, WiSleepAutoTimeListener Listener){
        if (Listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            // The listener is stored before the payload is built so the IOException path below can
            // report the failure.
            mWriteCallback = Listener;
            // Start must come before end. onBleReadData treats the first 8 bytes as the start
            // date, so swapping these breaks the round trip.
            byte[] byteStart = WiChangeData.ChangeDateToBCD(StartDateTime);
            byte[] byteEnd = WiChangeData.ChangeDateToBCD(EndDateTime);
            // The payload length is the two date lengths added together, e.g. 16 bytes with 8-byte
            // dates, which matches what the read side requires.
            byte[] byteBuf;

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                out.write(byteStart, 0, byteStart.length);
                out.write(byteEnd, 0, byteEnd.length);
                byteBuf = out.toByteArray();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mWriteCallback != null) {
                    mWriteCallback.onSetSleepAutoTimeFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            // 새로운 요청이 왔으면, 기존 객체 파기에 대해 Handler 의 Garbage Collector 가 수행하도록 한다.
            mBleWriteData = new BleWriteData(mBleAccess);
            if (mBleWriteData != null) {
                mBleWriteData.WriteCharacteristicData(byteBuf, BLESERVICE, BLECHARACTERISTIC, this);
            }       // End of if (mBleWriteData != null)
        }
    }

    //region BleReadDataListener interface functions.

    /**
     * Characteristic 데이터를 읽어서 데이터를 리턴한다. 다른 Characteristic 은 무시한다.
     * @param Gatt      BluetoothGatt 객체.
     * @param Charas    Data 수신한 Characteristic. Property 및 Service 객체로 부터 Service 에 대한 UUID(getService()) 와
     *                  Charectertistic 대한 UUID(getUuid()) 를 가져와 값이 맞는지 확인 할 수 있다.
     */
    @Override
    public void onBleReadData(BluetoothGatt Gatt, BluetoothGattCharacteristic Charas) {
        if (Charas != null) {
            // Replies for other characteristics are ignored silently, but a null characteristic is
            // reported as failure further down.
            if (!Charas.getUuid().toString().equals(BLECHARACTERISTIC)) {
                return;
            }

            byte[] byteBuf = Charas.getValue();
            // The reply must be exactly 16 bytes: an 8-byte start date followed by an 8-byte end
            // date. Any other length fails before parsing.
            if (byteBuf.length != 16) {
                Log.e(TAG, "ERROR : Received data from device is incorrect.");
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepAutoTimeFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            Date startDate = null;
            Date endDate = null;

            byte[] byteStart = new byte[8];
            byte[] byteEnd = new byte[8];

            try {
                // The stream is read in order, so bytes 0 to 7 always become the start date and
                // bytes 8 to 15 the end date.
                ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                if (bInput != null) {
                    if (byteStart != null) {
                        bInput.read(byteStart, 0, 8);
                        startDate = WiChangeData.ChangeBCDtoDate(byteStart);
                    }

                    if (byteEnd != null) {
                        bInput.read(byteEnd, 0, 8);
                        endDate = WiChangeData.ChangeBCDtoDate(byteEnd);
                    }
                    bInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepAutoTimeFail(BluetoothGatt.GATT_FAILURE);
                }
                return;
            }

            // Success requires both decoded dates to be non-null. If either decode returned null,
            // the listener gets GATT_FAILURE instead of a partial result.
            if ((startDate != null) && (endDate != null) && (mReadCallback != null)) {
                mReadCallback.onGetSleepAutoTime(Charas, startDate, endDate);
            } else {
                if (mReadCallback != null) {
                    mReadCallback.onGetSleepAutoTimeFail(BluetoothGatt.GATT_FAILURE);
                }
            }
        } else {
            if (mReadCallback != null) {
                mReadCallback.onGetSleepAutoTimeFail(BluetoothGatt.GATT_FAILURE);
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
        // Only failures for this characteristic are forwarded to the read listener.
        if (Charas.getUuid().toString().equals(BLECHARACTERISTIC) && (mReadCallback != null)) {
            mReadCallback.onGetSleepAutoTimeFail(status);
        }
    }

    /**
     * Characteristic 읽기 연결 자체가 실패일 경우.
     * @param status    실패 상태 값.
     */
    @Override
    public void onBleReadAccessFail(int status) {
        // An access failure carries no characteristic, so a read-side access failure always goes
        // to the read listener.
        Log.e(TAG, "ERROR : Read Access Failed.");
        if (mReadCallback != null) {
            mReadCallback.onGetSleepAutoTimeFail(status);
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
            mWriteCallback.onSetSleepAutoTime(Charas);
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
            mWriteCallback.onSetSleepAutoTimeFail(status);
        }
    }

    /**
     * Characteristic 쓰기 연결 자체가 실패일 경우.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleWriteAccessFail(int status) {
        // A write-side access failure always goes to the write listener only, never the read one.
        Log.e(TAG, "ERROR : Write Access Failed.");
        if (mWriteCallback != null) {
            mWriteCallback.onSetSleepAutoTimeFail(status);
        }
    }

    //endregion
}
