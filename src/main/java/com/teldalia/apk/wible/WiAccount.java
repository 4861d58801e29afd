package com.teldalia.apk.wible;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleReadData;
import com.welnora.ible.BleReadDataListener;
import com.welnora.ible.BleWriteListener;
import com.welnora.ible.BleWriteString;

/**
 * Used to get or set the account info.
 * 1. get
 *  1.1 Instance the WiAccount object.
 *  1.2 call getAccount method.
 * 
 * 2. set
 *  2.1 Instance the WiAccount object.
 *  2.2 call setAccount method. 
 * 
 */
public class WiAccount implements BleReadDataListener, BleWriteListener
{
	private static final String TAG = WiAccount.class.getSimpleName();
	
	private static final String BLESERVICE = WiBleAttributes.BLESVC_SETTINGS;
	private static final String BLECHARACTERISTIC = WiBleAttributes.BLECHART_ACCOUNT;
	
	protected BleAccess mBleAccess = null;
	protected BleReadData mBleReadData = null;
	protected BleWriteString mBleWriteStr = null;
	
	private WiAccountListener mReadCallback = null;
	private WiAccountListener mWriteCallback = null;
	
	/**
	 * Constructor.
	 * @param bleAccess Object of library. It will be used for supporting BLE functions.
	 */
	public WiAccount(BleAccess bleAccess)
	{
		mBleAccess = bleAccess;
	}
	
	/** 
	 * This method is used to get the account info.
	 * If the action is successed, onGetAccount method of the listener will be called.
	 * otherwise onGetAccountFail method of the listener will be called.
	 * 
	 * @param listener Object of WiAccountListener to listen event.
	 * 
	 */
	public void getAccount(WiAccountListener listener)
	{
		// A null listener or a missing BleAccess ends the call with only a log entry. No callback
		// fires.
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
		
		// Each call replaces the stored read listener, so only the latest caller hears the result.
		// Reads and writes keep separate listeners, so a get and a set can run at the same time.
		mReadCallback = listener;
		// Each request gets a new reader.
		mBleReadData = new BleReadData(mBleAccess);
		if (mBleReadData != null)
		{
			// Results return to this object through onBleReadData, onBleReadDataFail or
			// onBleReadAccessFail.
			mBleReadData.ReadCharacteristic(BLESERVICE, BLECHARACTERISTIC, WiAccount.this);
		}
	}
	
	/** 
	 * This method is used to set the account info.
	 * If the action is successed, onSetAccount method of the listener will be called.
	 * otherwise onSetAccountFail method of the listener will be called.
	 * 
	 * @param strAccount Account information to set.
	 * @param listener Object of WiAccountListener to listen event.
	 * 
	 */
	public void setAccount(String strAccount, WiAccountListener listener)
	{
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
		
		// The write listener is replaced in the same way as the read one.
		mWriteCallback = listener;
		mBleWriteStr = new BleWriteString(mBleAccess);
		if (mBleWriteStr != null)
		{
			// strAccount is sent as given. Results return through onBleWrite, onBleWriteFail or
			// onBleWriteAccessFail.
			mBleWriteStr.WriteCharacteristicString(strAccount, BLESERVICE, BLECHARACTERISTIC, WiAccount.this);
		}
	}
	
	@Override
	public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
	{
		// Replies for any other characteristic are ignored, and no listener call is made for them.
		if (characteristic != null && characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			// The account is the whole value, decoded as a string from offset 0.
			String strBuf = characteristic.getStringValue(0);
			if (mReadCallback != null)
			{
				mReadCallback.onGetAccount(characteristic, strBuf);
			}
		} 
		
	}

	@Override
	public void onBleReadDataFail(BluetoothGattCharacteristic characteristic, int errorCode) 
	{
		// Failures for other characteristics are not passed on.
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			if(mReadCallback != null)
			{
				mReadCallback.onGetAccountFail(errorCode);
			}
		}
	}
	
	@Override
	public void onBleReadAccessFail(int errorCode) 
	{
		// Access failures name no characteristic, so they always reach the read listener if one is
		// set.
		Log.e(TAG, "ERROR : Read Access Failed.");
		if(mReadCallback != null)
		{
			mReadCallback.onGetAccountFail(errorCode);
		}
	}

	@Override
	public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
	{
		// Only the account characteristic counts as a successful write.
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			if(mWriteCallback != null)
			{
				mWriteCallback.onSetAccount(characteristic);
			}
		}
	}

	@Override
	public void onBleWriteFail(BluetoothGattCharacteristic characteristic, int errorCode) 
	{
		if (characteristic.getUuid().toString().equals(BLECHARACTERISTIC) == true)
		{
			if(mWriteCallback != null)
			{
				mWriteCallback.onSetAccountFail(errorCode);
			}
		}
	}
	
	@Override
	public void onBleWriteAccessFail(int errorCode) 
	{
		// Access failures always reach the write listener if one is set.
		Log.e(TAG, "ERROR : Write Access Failed.");
		if(mWriteCallback != null)
		{
			mWriteCallback.onSetAccountFail(errorCode);
		}
	}
	
}
