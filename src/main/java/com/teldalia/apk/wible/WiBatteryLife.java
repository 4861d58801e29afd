package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;

/**
 * Used to get the battery life.
 * 1. Get
 *  1.1 Instance the WiBatteryLife object.
 *  1.2 call getBatteryLevel method.
 */
public class WiBatteryLife implements BleReadDataListener
{
	private static final String TAG = WiBatteryLife.class.getSimpleName();
	
	private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_BATTERYRATE;
	
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	
	private WiBatteryLifeListener mReadCallback = null;
	
	/**
	 * Constructor.
	 * @param bleAccess Object of library. It will be used for supporting BLE functions.
	 */
	public WiBatteryLife(BleAccess bleAccess)
	{
		mBleAccess = bleAccess;
	}

	/** 
	 * This method is used to get the battery life.
	 * If the action is successed, onGetBatteryLife method of the listener will be called.
	 * otherwise onGetBatteryLifeFail method of the listener will be called.
	 * 
	 * @param listener Object of WiBatteryLifeListener to listen event.
	 * 
	 */
	public void getBatteryLevel(WiBatteryLifeListener listener)
	{
		// A null listener or a missing BleAccess is only logged. No callback fires.
		if (listener == null)
		{
			Log.w(TAG, "WARNING : Listener should be not null.");
			return;
		}
		else if (mBleAccess == null)
		{
			Log.e(TAG, "ERROR : Access object cannot be null.");
			return;
		}
		
		// A later call replaces this listener, so only the newest caller gets the result.
		mReadCallback = listener;
		mBleReadData = new BleReadData(mBleAccess);
		if (mBleReadData != null)
		{
			mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, WiBatteryLife.this);
		}
	}
	
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
	{
		// Only a reply from the battery characteristic can succeed.
		if (characteristic != null && characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			byte[] byteBuf = characteristic.getValue();
			// The value must be exactly 4 bytes. Any other length reports error 257.
			if (byteBuf.length != 4) 
			{
				Log.e(TAG, "ERROR : Received data from device is incorrect.");
				if(mReadCallback != null)
				{
					mReadCallback.onGetBatteryLifeFail(BluetoothGatt.GATT_FAILURE);
				}
				
				return;
			}
			
			int nAmount = WiChangeData.ByteToInt(byteBuf);
			if(mReadCallback != null)
			{
				mReadCallback.onGetBatteryLife(characteristic, nAmount);
			}
			
			return;
		} 
		
		// A reply for a null or different characteristic reports error 257 rather than being
		// ignored.
		if(mReadCallback != null)
		{
			mReadCallback.onGetBatteryLifeFail(BluetoothGatt.GATT_FAILURE);
		}
		
	}

	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int errorCode) 
	{
		// Failures for other characteristics are dropped.
		if (characteristic != null && characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			if(mReadCallback != null)
			{
				mReadCallback.onGetBatteryLifeFail(errorCode);
			}
		}
	}

	@Override
	public void onBleReadAccessFail(int errorCode) 
	{
		// Access failures name no characteristic, so they always reach the listener if one is set.
		Log.e(TAG, "ERROR : Read Access Failed.");
		if(mReadCallback != null)
		{
			mReadCallback.onGetBatteryLifeFail(errorCode);
		}
	}
}
