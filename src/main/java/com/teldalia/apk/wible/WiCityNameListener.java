/*
 * Callbacks a WiCityName caller receives: read text or write confirmation with the characteristic,
 * or a failure status for either direction.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WiCityNameListener
{
    public void onGetCityName(BluetoothGattCharacteristic characteristic, String strCityName);
    public void onGetCityNameFail( int fail );

    public void onSetCityName(BluetoothGattCharacteristic characteristic);
    public void onSetCityNameFail( int fail );
}
