/*
 * Runs WiDateTime against Robolectric's Bluetooth shadows. Before each test, connect links a
 * BleAccess to a remote device and registers a service holding a readable, writable clock
 * characteristic. The tests check the bytes a set writes and that a get reads the same time back.
 * They also check that a refused write or a short reply reaches the listener as GATT_FAILURE;
 * every callback is logged in order in results.
 */
package com.teldalia.apk.wible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleBase;
import com.welnora.ible.BleConnectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WiDateTimeTest {
    /**
     * Shared callback log; the connect step is expected to leave "connected" as its first entry.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final WiDateTimeListener listener = new WiDateTimeListener() {
        public void onGetDateTime(BluetoothGattCharacteristic c, Date date) { results.add(date); }
        public void onGetDateTimeFail(int error) { results.add("get fail " + error); }
        public void onSetDateTime(BluetoothGattCharacteristic c) { results.add("set"); }
        public void onSetDateTimeFail(int error) { results.add("set fail " + error); }
    };
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic clock;
    private WiDateTime wiDateTime;

    @Before
    public void connect() {
        BleAccess access = new BleAccess(new BleBase(RuntimeEnvironment.getApplication()));
        access.ConnectBle(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), new BleConnectListener() {
            public void onBleConnected(BluetoothGatt g, int status) { results.add("connected"); }
            public void onBleConnecting(BluetoothGatt g, int status) { }
            public void onBleDisconnected(BluetoothGatt g, int status) { }
            public void onBleDisconnecting(BluetoothGatt g, int status) { }
        });
        gatt = access.GetBleGatt();
        BluetoothGattService settings = new BluetoothGattService(UUID.fromString("0000bba0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        clock = new BluetoothGattCharacteristic(UUID.fromString("0000fb00-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        settings.addCharacteristic(clock);
        // The service is registered before the connection is announced, so it is already in place
        // when the connection callbacks run.
        shadowOf(gatt).addDiscoverableService(settings);
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        wiDateTime = new WiDateTime(access);
    }

    @Test
    public void setThenGetReturnsTheWrittenTime() {
        Date time = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 58, 7).getTime();
        wiDateTime.setDateTime(time, listener);
        // The expected bytes are the year as two two-digit halves, the month counted from one,
        // then day, hour, minute and second, and a final zero byte.
        assertArrayEquals(new byte[] {20, 24, 2, 29, 23, 58, 7, 0}, shadowOf(gatt).getLatestWrittenBytes());
        // The get is answered from the value the set left in the characteristic.
        wiDateTime.getDateTime(listener);
        // Three entries: the connect, the set and the date read back. Any failure callback would
        // add or replace one.
        assertEquals(3, results.size());
        assertEquals("connected", results.get(0));
        assertEquals("set", results.get(1));
        assertEquals(time, results.get(2));
    }

    @Test
    public void writeTheStackDoesNotTakeIsReportedAsFailure() {
        // Makes the stack refuse the write request; WiDateTime must report that to the listener as
        // GATT_FAILURE rather than pass on the busy code.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        wiDateTime.setDateTime(new Date(), listener);
        assertEquals("set fail " + BluetoothGatt.GATT_FAILURE, results.get(results.size() - 1));
    }

    @Test
    public void replyOfWrongLengthIsReportedAsGattFailure() {
        // Four bytes instead of the eight a set writes, so the reply cannot be read as a time.
        clock.setValue(new byte[] {1, 2, 3, 4});
        wiDateTime.getDateTime(listener);
        assertEquals("get fail " + BluetoothGatt.GATT_FAILURE, results.get(results.size() - 1));
    }
}
