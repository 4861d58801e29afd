// Stand-in for the phone's GATT client link to the simulated watch (Robolectric's BluetoothGatt shadow, extended): for
// a gatt opened to SimWatch's address, connection changes, service discovery, reads and writes go to the watch and
// come back as the platform's callbacks, posted on the main looper. Other gatts keep Robolectric's behaviour.
package stub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class SimGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    /**
     * Callbacks for the simulated link run on the main looper. The platform delivers BluetoothGatt
     * callbacks on a binder thread unless connectGatt was given a handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private SimWatch watch;
    volatile boolean autoConnect;
    private volatile boolean linked;

    void open(SimWatch w, boolean auto) {
        watch = w;
        autoConnect = auto;
        for (BluetoothGattService s : w.services()) {
            addDiscoverableService(s);
        }
        w.request(this);
    }

    void linked() {
        linked = true;
        post(() -> getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    void lost(int status) {
        linked = false;
        post(() -> getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** A closed client gets no more callbacks. */
    private void post(Runnable r) {
        main.post(() -> {
            if (!isClosed()) {
                r.run();
            }
        });
    }

    @Implementation
    protected boolean connect() {
        if (watch == null) {
            return super.connect();
        }
        autoConnect = true;
        watch.request(this);
        return true;
    }

    @Implementation
    protected void disconnect() {
        if (watch == null) {
            super.disconnect();
            return;
        }
        watch.release(this);
        if (linked) {
            lost(BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Implementation
    protected void close() {
        super.close();
        if (watch != null) {
            linked = false;
            watch.release(this);
        }
    }

    @Implementation
    protected boolean discoverServices() {
        if (watch == null) {
            return super.discoverServices();
        }
        if (!linked) {
            return false;
        }
        post(() -> {
            if (linked) {
                super.discoverServices();
            }
        });
        return true;
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        if (watch == null) {
            return super.readCharacteristic(c);
        }
        // Nothing here refuses a request while an earlier read or write still awaits its callback.
        // The platform's BluetoothGatt returns false in that case, but here several operations can
        // be queued at once.
        if (!linked || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || c.getService() == null) {
            return false;
        }
        post(() -> {
            if (linked) {
                int status = watch.read(c);
                getGattCallback().onCharacteristicRead(gatt, c, status == BluetoothGatt.GATT_SUCCESS ? c.getValue() : new byte[0], status);
            }
        });
        return true;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        if (watch == null) {
            return super.writeCharacteristic(c);
        }
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (!linked || (c.getProperties() & writable) == 0 || c.getService() == null) {
            return false;
        }
        byte[] value = c.getValue().clone();
        post(() -> {
            if (linked) {
                getGattCallback().onCharacteristicWrite(gatt, c, watch.write(c.getUuid(), value));
            }
        });
        return true;
    }
}
