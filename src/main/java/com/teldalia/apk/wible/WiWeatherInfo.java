/*
 * Reads and writes one weather record on a BLE device through a single service characteristic.
 * getWeatherInfo starts an asynchronous read. setWeatherInfo packs a date, two temperatures, a
 * unit and a weather state into one payload and starts a write. Both methods store the caller's
 * listener first. Results come back through the BleReadDataListener and BleWriteListener methods,
 * which decode or confirm the data and pass it to the stored read or write listener. The read and
 * write listeners are kept apart, but a second call of the same kind replaces the earlier
 * listener.
 */
package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteData;
import com.welnora.ible.BleWriteListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * BLE - for Weather Info.
 * 
 */
public class WiWeatherInfo implements BleReadDataListener, BleWriteListener {

	// Debug
	private static final String TAG = WiWeatherInfo.class.getSimpleName();

	// UUIDs
	private static final String BLESERVICE        = WiBleAttributes.BLESVC_WEATHER;
	/**
	 * Used both as the target of every read and write and as the filter in the callbacks below;
	 * callbacks for any other characteristic UUID are dropped.
	 */
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_CITYWEATHERINFO;

	// Initialize
	protected BleAccess   mBleAccess = null;
	/**
	 * A new reader or writer is created for each request; these fields hold only the latest one.
	 */
	protected BleReadData mBleReadData = null;
	protected BleWriteData mBleWriteData = null;

	/**
	 * Set by getWeatherInfo and setWeatherInfo and read later by the async callbacks, so only the
	 * newest listener of each kind hears the result.
	 */
	private WiWeatherInfoListener mReadCallback = null;
	private WiWeatherInfoListener mWriteCallback = null;
	
	public WiWeatherInfo(BleAccess access) {
		mBleAccess = access;
	}
	
	/**
	 * 
	 * Get Weather information.
	 * 
	 * @param listener
	 *            Listener for this function.
	 */
	public void getWeatherInfo(WiWeatherInfoListener listener) {
		// With no listener the request is dropped after logging, and no callback fires at all.
		if (listener == null) {
			Log.w(TAG, "WARNING : Listener should be not null.");
			return;
		}
		if (mBleAccess == null) {
			Log.e(TAG, "ERROR : Access object cannot be null.");
			return;
		}

		// Stored before the read starts so that onBleReadData and the failure callbacks can find
		// it when the device answers.
		mReadCallback = listener;

		// Get characteristic.
		mBleReadData = new BleReadData(mBleAccess);
		if (mBleReadData != null) {
			// Returns before any data arrives; the decoded values reach the listener in
			// onBleReadData.
			mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, this);
		}
	}

	/**
	 * 
	 * Set Weather Information.
	 * 
	 * @param theDate
	 * 			  Date of the forecast information.
	 * @param nMaxTempture
	 *            Max tempture.
	 * @param nMinTempture
	 *            Min tempture.
	 * @param unit
	 *            Unit enum of Tempture.
	 * @param weather
	 *            Weather type enum.
	 * @param listener
	 *            Listener for this function.
	 */
	
	public void setWeatherInfo(Date theDate, int nMaxTempture, int nMinTempture,
							   WiDATATYPE.TEMPTUREUNIT unit , WiDATATYPE.WIWEATHERSTATE weather, WiWeatherInfoListener listener) {
		if (listener == null) {
			Log.w(TAG, "WARNING : Listener should be not null.");
			return;
		}
		if (mBleAccess == null) {
			Log.e(TAG, "ERROR : Access object cannot be null.");
			return;
		}

		// Extend data.
		byte[] byteDate    = WiChangeData.ChangeDateToBCD(theDate);
		// The int is narrowed to 16 bits, so values outside the short range wrap: 70000 becomes
		// 4464 (70000 - 65536).
		byte[] byteMax     = WiChangeData.ShortToBytes((short) nMaxTempture);
		byte[] byteMin     = WiChangeData.ShortToBytes((short) nMinTempture);
		byte[] byteUnit    = WiDATATYPE.TemptureUnitToBytes(unit);
		byte[] byteWeather = WiDATATYPE.WeatherSateToBytes(weather);
		
		// Set before the payload is built so the IOException branch below can report the failure
		// through the same listener.
		mWriteCallback = listener;

		// Combine all fields into one payload.
		byte[] byteBuf;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The field order here must match what onBleReadData expects: date, max, min, unit,
			// weather.
			out.write(byteDate, 0, byteDate.length);
			out.write(byteMax, 0, byteMax.length);
			out.write(byteMin, 0, byteMin.length);
			out.write(byteUnit, 0, byteUnit.length);
			out.write(byteWeather, 0, byteWeather.length);
			byteBuf = out.toByteArray();
			out.close();
		} catch (IOException e) {
			// Error : Fails output stream.
			e.printStackTrace();
			Log.e(TAG, "ERROR : Byte array combined fail.");
			// Callback : onSetWeatherInfoFail(int)
			if (mWriteCallback != null)
				mWriteCallback.onSetWeatherInfoFail(BluetoothGatt.GATT_FAILURE);
			return;
		}

		// Write data.
		mBleWriteData = new BleWriteData(mBleAccess);
		if (mBleWriteData != null) {
			// Success or failure is reported later through onBleWrite, onBleWriteFail or
			// onBleWriteAccessFail.
			mBleWriteData.WriteCharacteristicData(byteBuf,
					BLESERVICE, BLECHARACTERISTIC, this);
		}

	}

	//
	// Function(s) - BleReadDataListener
	//
	
	@Override
	public void onBleReadData(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return;
		}

		String uuid = characteristic.getUuid().toString();
		if (uuid.equals(BLECHARACTERISTIC)) {
			byte[] byteBuf = characteristic.getValue();
			// A record must be exactly 14 bytes: 8 date bytes, 2 each for max and min temperature,
			// then 1 unit byte and 1 weather byte. Any other length is reported as GATT_FAILURE
			// and nothing is decoded.
			if (byteBuf.length != 14) {
				// Error : Invalid length
				Log.e(TAG, "ERROR : Received data from device is incorrect.");
				// Callback : onGetWeatherInfoFail
				if (mReadCallback != null)
					mReadCallback.onGetWeatherInfoFail(BluetoothGatt.GATT_FAILURE);
				return;
			}

			int nMaxTempture = 0;
			int nMinTempture = 0;
			int nTemptureUnit = 0;
			int nWeatherType = 0;
			Date dateTime = null;
			byte[] byteDate 	= new byte[8];
			byte[] byteMax 		= new byte[2];
			byte[] byteMin 		= new byte[2];
			byte[] byteUnit 	= new byte[1];
			byte[] byteWeather 	= new byte[1];

			// Byte Array to Int
			try {
				ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
				if (bInput != null) {
					// Get date.
					if (byteDate != null) {
						// The stream advances on each read, so the fixed sizes give offsets 0-7
						// for the date, 8-9 for max, 10-11 for min, 12 for the unit and 13 for the
						// weather.
						bInput.read(byteDate, 0, 8);
						dateTime = WiChangeData.ChangeBCDtoDate(byteDate);
					}
					// Get Max Tempture.
					if (byteMax != null) {
						bInput.read(byteMax, 0, 2);
						nMaxTempture = WiChangeData.ByteToShort(byteMax);
					}
					// Get Min Tempture.
					if (byteMin != null) {
						bInput.read(byteMin, 0, 2);
						nMinTempture = WiChangeData.ByteToShort(byteMin);
					}
					// Get Tempture Unit.
					if (byteUnit != null) {
						bInput.read(byteUnit, 0, 1);
						// The byte is signed, so a raw 0xFF becomes -1 before IntToTemptureUnit
						// maps it; the same holds for the weather byte.
						nTemptureUnit = byteUnit[0];
					}
					// Get Weather Type.
					if (byteWeather != null) {
						bInput.read(byteWeather, 0, 1);
						nWeatherType = byteWeather[0];
					}
					// Close input stream.
					bInput.close();
				}
			} catch (IOException e) {
				// Error : Fails input stream.
				e.printStackTrace();
				Log.e(TAG, "ERROR : Byte array combined fail.");
				// Callback : onGetWeatherInfoFail
				if (mReadCallback != null)
					mReadCallback.onGetWeatherInfoFail(BluetoothGatt.GATT_FAILURE);
				return;
			}

			if (mReadCallback != null) {
				// All decoded values are reported in one call; the characteristic is passed along
				// so the listener can also see the raw value.
				mReadCallback.onGetWeatherInfo(characteristic, dateTime, nMaxTempture, nMinTempture, WiDATATYPE.IntToTemptureUnit(nTemptureUnit),
						   					   WiDATATYPE.IntToWeatherSate(nWeatherType));
			}

		}
	}

	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic,
			int nStatus) {
		// A failure without a characteristic cannot be matched to this request and is ignored
		// without any callback.
		if (characteristic == null) {
			return;
		}
		String uuid = characteristic.getUuid().toString();
		if (uuid.equals(BLECHARACTERISTIC)) {
			// Callback : onGetWeatherInfoFail
			if (mReadCallback != null)
				mReadCallback.onGetWeatherInfoFail(nStatus);
		}
	}

	@Override
	public void onBleReadAccessFail(int status) {
		Log.e(TAG, "ERROR : Read Access Failed.");
		// Callback : onGetWeatherInfoFail
		if (mReadCallback != null)
			mReadCallback.onGetWeatherInfoFail(status);
	}

	//
	// Function(s) - BleWriteListener
	//

	@Override
	public void onBleWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// A completed write on the weather characteristic is confirmed to the write listener;
		// writes to other UUIDs are ignored.
		String uuid = characteristic.getUuid().toString();
		if (uuid.equals(BLECHARACTERISTIC)) {
			// Callback : onSetWeatherInfo
			if (mWriteCallback != null)
				mWriteCallback.onSetWeatherInfo(characteristic);
		}
	}

	@Override
	public void onBleWriteFail(BluetoothGattCharacteristic characteristic,
			int status) {
		String uuid = characteristic.getUuid().toString();
		if (uuid.equals(BLECHARACTERISTIC)) {
			// Callback : onSetWeatherInfoFail
			if (mWriteCallback != null)
				mWriteCallback.onSetWeatherInfoFail(status);
		}
	}

	@Override
	public void onBleWriteAccessFail(int status) {
		// As with reads, the status goes to the write listener without any characteristic check.
		Log.e(TAG, "ERROR : Write Access Failed.");
		// Callback : onSetWeatherInfoFail
		if (mWriteCallback != null)
			mWriteCallback.onSetWeatherInfoFail(status);
	}

}
