package com.teldalia.apk.wible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleBase;
import com.welnora.ible.BleConnectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.SimWatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WiPedoHistoryTest implements BleConnectListener, WiPedoHistoryCountListener, WiPedoHistoryListener {
    private BleAccess access;
    private int count = -1;
    private int failure;
    private final List<long[]> got = new ArrayList<>();

    @Test
    public void stepHistoryIsReadRecordByRecordFromTheWatch() {
        SimWatch watch = SimWatch.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        access = new BleAccess(new BleBase(RuntimeEnvironment.getApplication()));

        access.ConnectBle(adapter.getRemoteDevice(watch.getAddress()), this);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, failure);
        assertTrue(count > 0);
        List<long[]> records = watch.getStepRecords();
        assertEquals(count, got.size());
        for (int i = 0; i < count; i++) {
            assertEquals(records.get(i)[0], got.get(i)[0]);
            assertEquals(records.get(i)[1], got.get(i)[1]);
        }
    }

    @Override
    public void onBleConnected(BluetoothGatt gatt, int status) {
        new WiPedoHistoryCount(access).getPedoHistoryCount(this);
    }

    @Override
    public void onGetPedoHistoryCount(BluetoothGattCharacteristic c, int n) {
        count = n;
        new WiPedoHistory(access).getPedoHistory(n, this);
    }

    @Override
    public void onGetPedoHistory(BluetoothGattCharacteristic c, int steps, Date time, int left) {
        got.add(new long[]{time.getTime(), steps});
    }

    @Override
    public void onGetPedoHistoryFail(int status) {
        failure = status;
    }

    @Override
    public void onGetPedoHistoryCountFail(int status) {
        failure = status;
    }

    @Override
    public void onBleConnecting(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onBleDisconnected(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onBleDisconnecting(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onResetPedoHistory(BluetoothGattCharacteristic c) {
    }

    @Override
    public void onResetPedoHistoryFail(int status) {
    }
}
