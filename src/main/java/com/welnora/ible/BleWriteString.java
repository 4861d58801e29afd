/*
 * Turns a string into its UTF-8 bytes and hands them to BleWriteData, which writes them to the
 * given service and characteristic and reports to the listener.
 */
package com.welnora.ible;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * 介面：存取 BLE 設備之 WriteData 功能，傳送字串之 UTF-8 內容
 */
public class BleWriteString {
	private static final String logTag = BleWriteString.class.getSimpleName();
	private BleWriteData bleWriteData = null;

	public BleWriteString(BleAccess bleAccess) {
		this.bleWriteData = new BleWriteData(bleAccess);
	}

	public void WriteCharacteristicString(String value, String serviceUuid, String characteristicUuid, BleWriteListener listener) {
		// Without a listener nothing is written and only an error is logged. A null string is
		// reported to the listener as GATT_FAILURE instead.
		if (listener == null) {
			Log.e(logTag, "ERROR : Listener cannot be null.");
		}
		else if (value == null) {
			listener.onBleWriteAccessFail(BluetoothGatt.GATT_FAILURE);
		}
		else {
			bleWriteData.WriteCharacteristicData(value.getBytes(StandardCharsets.UTF_8), serviceUuid, characteristicUuid, listener);
		}
	}
}
