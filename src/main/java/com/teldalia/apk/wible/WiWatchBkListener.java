/*
 * Declares the callbacks for a watch-background request: a success and a failure callback for
 * reading the background image id, and the same pair for setting the image.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 *
 * BLE - Listener for Watch background.
 *
 */
public interface WiWatchBkListener {
	public abstract void onGetWatchBackgroundImageId(BluetoothGattCharacteristic mCharacteristic, String imageId);
	public abstract void onGetWatchBackgroundImageIdFail(int nStatus);

	public abstract void onSetWatchBackgroundImage(BluetoothGattCharacteristic mCharacteristic);
	public abstract void onSetWatchBackgroundImageFail(int nStatus);
}
