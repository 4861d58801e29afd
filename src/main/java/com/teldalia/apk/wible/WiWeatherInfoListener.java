package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

/**
 * BLE - Listener for Weather Info.
 * 
 */
public interface WiWeatherInfoListener {

	/**
     * Callback : onGetWeatherInfo
     *
     * Get weather information from device.
     *
     * @param pCharacteristic
     *            BluetoothGattCharacteristic
     * @param theDate
     *            Date of the forecast information
     * @param nMaxTempture
     *            Max tempture.
     * @param nMinTempture
     *            Min tempture
     * @param eTemptureUnit
     *            Unit enum of Tempture.
     * @param eWeatherState
     *            Weather type enum.
     */
	public abstract void onGetWeatherInfo(BluetoothGattCharacteristic pCharacteristic, Date theDate, int nMaxTempture, int nMinTempture,
										  WiDATATYPE.TEMPTUREUNIT eTemptureUnit , WiDATATYPE.WIWEATHERSTATE eWeatherState);

	/**
	 * Callback : onGetWeatherInfoFail
	 * 
	 * @param nStatus
	 *            Status code.
	 */
	public abstract void onGetWeatherInfoFail(int nStatus);

	/**
	 * 
	 * Callback : onSetWeatherInfo
	 * 
	 * @param pCharacteristic
	 *            BluetoothGattCharacteristic
	 */
	public abstract void onSetWeatherInfo(BluetoothGattCharacteristic pCharacteristic);

	/**
	 * Callback : onSetWeatherInfoFail
	 *
	 * @param nStatus
	 *            Status code.
	 */
	public abstract void onSetWeatherInfoFail(int nStatus);
}
