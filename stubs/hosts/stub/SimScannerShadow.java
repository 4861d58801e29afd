// Stand-in for the air between the phone's LE scanner and the simulated watch (Robolectric's BluetoothLeScanner shadow,
// extended): a scan started while SimWatch is in range receives the watch's advertisement.
package stub;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class SimScannerShadow extends ShadowBluetoothLeScanner {
    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        // Unlike a real scanner, results come only from the current SimWatch, once per started
        // scan.
        SimWatch watch = SimWatch.current();
        if (watch != null) {
            watch.advertise(this, filters, callback);
        }
    }
}
