// Stand-in for MediaTek's wearable SDK (com.mediatek.wearable, a device SDK not rebuilt): the listener of WearableManager.
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;

public interface WearableListener {
    void onDeviceScan(BluetoothDevice device);

    void onConnectChange(int oldState, int newState);
}
