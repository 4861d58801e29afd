// Stand-in for the radio path from the phone to the simulated watch (Robolectric's BluetoothDevice shadow, extended): a
// connectGatt to SimWatch's address opens a link that the watch answers (see SimGattShadow).
package stub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class SimDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        SimWatch watch = SimWatch.at(device.getAddress());
        if (watch != null) {
            ((SimGattShadow) Shadow.extract(gatt)).open(watch, autoConnect);
        }
        return gatt;
    }
}
