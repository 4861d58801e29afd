/*
 * Receives connection state changes from BleAccess's gatt callback; onBleDisconnected also gets
 * any non-success status after the gatt is closed.
 */
package com.welnora.ible;

import android.bluetooth.BluetoothGatt;

public interface BleConnectListener {
	abstract void onBleConnected(BluetoothGatt gatt, int status);
	abstract void onBleConnecting(BluetoothGatt gatt, int status);
	abstract void onBleDisconnected(BluetoothGatt gatt, int status);
	abstract void onBleDisconnecting(BluetoothGatt gatt, int status);
}
