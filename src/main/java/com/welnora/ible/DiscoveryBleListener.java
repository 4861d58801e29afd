/*
 * onScanning reports each device found with its RSSI and raw scan record; onScanDone marks the end
 * of the scan.
 */
package com.welnora.ible;

import android.bluetooth.BluetoothDevice;

/**
 * BleBase 掃描 BLE 裝置之事件介面
 */
public interface DiscoveryBleListener {
	public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord);
	public void onScanDone();
}
