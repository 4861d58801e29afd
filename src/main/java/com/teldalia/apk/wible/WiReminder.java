package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleWriteData;
import com.welnora.ible.BleWriteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 목적 : 리마인더 설정 클래스 객체.
 */
public class WiReminder implements BleWriteListener {
    private static final String TAG = WiReminder.class.getSimpleName();

    private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
    private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_REMINDER;

    protected BleAccess mBleAccess = null;                  // 접근에 대한 객체.

    protected BleWriteData mBleWriteData = null;            // 쓰기 객체. 새로운 쓰기 요청 마다 재 생성.

    private WiReminderListener mWriteCallback = null;       // 요청에 대한 콜백 인터페이스.

    /**
     * 목적 : 생성자. 부모로 부터 엑세스 객체를 전달 받고 가진다.
     * @param Access    엑세스 객체.
     */
    public WiReminder(BleAccess Access) {
        mBleAccess = Access;
    }

    /**
     * 목적 : 주어진 정보로 리마인더를 설정한다.
     * @param nID           리마인더 ID.
     * @param theDate       리마인더 시간.
     * @param ReminderType  리마인더 종류. WiDATATYPE.REMINDERTYPE 참조.
     * @param RepeatType    반복 종류. WiDATATYPE.REPEATTYPE 참조.
     * @param Listener      요청에 대한 응답 리스너.
     */
    public void setReminder(int nID,
                            Date theDate,
                            WiDATATYPE.REMINDERTYPE ReminderType,
                            WiDATATYPE.REPEATTYPE RepeatType,
                            WiReminderListener Listener) {
        if (Listener == null) {
            Log.w(TAG, "WARNING : Listener should be not null.");
        } else if (mBleAccess == null) {
            Log.e(TAG, "ERROR : Access object cannot be null.");
        } else {
            // The cast keeps only the low 8 bits of the ID, e.g. 300 is sent as 44. The reminder
            // type byte follows it.
            byte[] byteId = {(byte) nID, WiDATATYPE.ReminderTypeToByte(ReminderType)};
            byte[] byteDate = WiChangeData.ChangeDateToBCD(theDate);
            byte[] byteType = {WiDATATYPE.RepeatTypeToByte(RepeatType)};
            // The payload is ID, reminder type, date, repeat type, so its length is 2 + date
            // length + 1, e.g. 11 with an 8-byte date.
            byte[] byteBuf;
            // The listener is stored before the payload is built so the IOException path below can
            // report the failure.
            mWriteCallback = Listener;

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(byteId, 0, byteId.length);
                out.write(byteDate, 0, byteDate.length);
                out.write(byteType, 0, byteType.length);

                byteBuf = out.toByteArray();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                if (mWriteCallback != null) {
                    mWriteCallback.onSetReminderFail(BluetoothGatt.GATT_FAILURE);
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

    //region BleWriteListener interface functions.

    /**
     * Characteristic 쓰기 완료 시 결과를 리턴한다.
     * @param Gatt          BluetoothGatt 객체.
     * @param Charas        Data 수신한 Characteristic. Property 및 Service 객체로 부터 Service 에 대한 UUID(getService()) 와
     *                      Charectertistic 대한 UUID(getUuid()) 를 가져와 값이 맞는지 확인 할 수 있다.
     */
    @Override
    public void onBleWrite(BluetoothGatt Gatt, BluetoothGattCharacteristic Charas) {
        // Only completions for this characteristic reach the listener. Completions for others are
        // ignored.
        if (Charas.getUuid().toString().equals(BLECHARACTERISTIC) && (mWriteCallback != null)) {
            mWriteCallback.onSetReminder(Charas);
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
            mWriteCallback.onSetReminderFail(status);
        }
    }

    /**
     * Characteristic 쓰기 연결 자체가 실패일 경우.
     * @param status        실패 상태 값.
     */
    @Override
    public void onBleWriteAccessFail(int status) {
        Log.e(TAG, "ERROR : Write Access Failed.");
        // An access failure carries no characteristic, so it always goes to the current reminder
        // listener.
        if (mWriteCallback != null) {
            mWriteCallback.onSetReminderFail(status);
        }
    }

    //endregion
}
