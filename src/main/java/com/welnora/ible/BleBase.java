package com.welnora.ible;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 介面：用於存取 Android OS 所提供的 BlueTooth 及 BLE 基本功能
 */
public class BleBase {
	private static final String logTag = BleBase.class.getSimpleName();
	
	public static String Version() { 
		 return "1.3.1"; 
	} 
    
    private BluetoothAdapter adapter = null;
    private Context context = null; 
    private BluetoothManager bluetoothManager = null;
    
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;

    public static final long SCAN_PERIOD = 15000; // Stops scanning after 15 seconds.	
	/**
	 * Bound to the looper of the thread that constructs BleBase, so stopScanTask runs on that
	 * thread.
	 */
	private Handler handler = new Handler();			// For stop scan and do UI update.
	DiscoveryBleListener discoveryListener = null;
	
    
    /**
     * Constructor.
     * @param c, The Activity context of this BleBase reference.
     */
    public BleBase(Context c) { 
    	// adapter is null on devices without Bluetooth. IsSupportBt reports this, and EnableBt and
    	// StartBleScan use adapter without a null test.
    	this.context = c;
        this.bluetoothManager = (BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = this.bluetoothManager.getAdapter();
    } 
    
    /**
     * Destructor.
     */
    @Override
    protected void finalize() {
    }

    /**
     * 開啟或關閉手機裝置 BlueTooth 功能。
     * @param enable True: 開啟 BlueTooth， 反之為關閉。
     */
    public void EnableBt(boolean enable) { 
        // Enabling needs an Activity context, since the system prompt is started with
        // startActivityForResult and request code 1. Disabling turns Bluetooth off directly.
        if (enable) {
            if (!this.adapter.isEnabled()) {
                final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
                ((Activity) this.context).startActivityForResult(intent, 1);
            }
        } 
        else {
            this.adapter.disable();
        }
    }

    /**
     * 將 android OS API 所提供的 BluetoothAdapter 物件回傳給呼叫者
     * @return
     */
    public BluetoothAdapter GetBtAdapter() {
        return this.adapter;
    }

    /**
     * 將 android OS API 所提供的 BluetoothManager 物件回傳給呼叫者
     * @return
     */
    public BluetoothManager GetBtManager() {
        return this.bluetoothManager;
    }
    
    /**
     * 將 Activity 物件回傳給呼叫者
     * @return
     */
    public Context GetContext() {
    	return this.context;
    }

    /**
     * 是否開啟 BlueTooth 功能
     * @return 回傳 True 為開啟，反之為關閉。
     */
    public boolean IsBtEnabled() { 
        return (this.adapter != null) ? this.adapter.isEnabled() : false; 
    }

    /**
     * 手機裝置是否支援 BLE 功能
     * @return 回傳True 為支援，反之為不支援。
     */
    public boolean IsSupportBle() { 
        // Use this check to determine whether BLE is supported on the device. 
        return (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)); 
    } 

    /**
     * 手機裝置是否支援 BlueTooth 功能
     * @return True 為支援，反之為不支援。
     */
    public boolean IsSupportBt() { 
    	// The BluetoothAdapter is required for any and all Bluetooth activity, this check whether Bluetooth 
    	// is supported on the device.
        return (this.adapter != null); 
    }
    
    /**
     * Scan BLE devices around.
     * @param scanPeriod
     * @param listener
     */
    public void StartBleScan(long scanPeriod, DiscoveryBleListener listener) { 
    	if (listener != null) {
    		this.discoveryListener = listener;
    	}
    	
    	// Stops scanning after a pre-defined scan period.
    	this.handler.postDelayed(stopScanTask, scanPeriod);
    	
    	// The stop timer is armed before scanning starts. Each call posts another one, and the
    	// first to fire ends the scan and removes the rest.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The pre-5.0 path uses mLeScanCallback, which forwards every device with no byte
            // check.
            this.adapter.startLeScan(this.mLeScanCallback);
        } else {
            // Since Android 5.x.
            if (this.leScanner == null) {
                // The same instance each time for instantiated a stop BLE scanning. 
                this.leScanner = this.adapter.getBluetoothLeScanner();
            }
            // Settings are built once and shared with the address overload. Filters are set on
            // each call, and the callback is built by the first start after a stop, so each scan
            // uses its own overload's callback.
            if (this.scanSettings == null) {
                this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }
            // No scan filter, return all BLE devices found: an empty filter list lets every
            // advertiser through, and selection happens in onScanResult.
            this.scanFilters = new ArrayList<ScanFilter>();
            if (this.scanCallback == null) {
            	this.scanCallback = new ScanCallback() {
            		@Override
            	    public void onScanResult(int callbackType, final ScanResult result) {
            	    	boolean isValidDevice = false;
            	    	ScanRecord scanRecord = result.getScanRecord();
            	    	byte[] scanRecordByte = scanRecord.getBytes();
            	    	BluetoothDevice device = result.getDevice();

            	    	// Forwards only records longer than 22 bytes whose bytes at offsets 4, 21
            	    	// and 22 hold these exact values. The length test keeps index 22 in range.
            	    	if (scanRecordByte != null && scanRecordByte.length > 22 && scanRecordByte[4] == 0x0d) { 
            	    		if (scanRecordByte[21] == 0x41 && scanRecordByte[22] == 0x41) {
            	    			isValidDevice = true;
            	    		}
            	    	}
            	    	
            	    	if (isValidDevice) {
                	    	// Scanned one BLE device.
                	    	ScanRecord record = result.getScanRecord();
                	    	if (discoveryListener != null) {
	                    		discoveryListener.onScanning(device, result.getRssi(), record.getBytes());
                	    	}
            	    	}
            		}
            	}; // ..scanCallback..
            }
            // No scan filter, return all BLE devices found.
            this.leScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);
        }
    } // ..StartBleScan..
    
    /**
     * Scan BLE device with matching BLE MAC address around.
     * @param deviceAddress
     * @param scanPeriod
     * @param listener
     */
    public void StartBleScan(String deviceAddress, long scanPeriod, DiscoveryBleListener listener) { 
    	if (listener != null) {
    		this.discoveryListener = listener;
    	}
    	
    	// Stops scanning after a pre-defined scan period.
    	this.handler.postDelayed(stopScanTask, scanPeriod);
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.adapter.startLeScan(this.mLeScanCallback);
        } else {
            // Since Android 5.x.
            if (this.leScanner == null) {
                // The same instance each time for instantiated a stop BLE scanning. 
                this.leScanner = this.adapter.getBluetoothLeScanner();
            }
            if (this.scanSettings == null) {
                this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }
            // BLE MAC MUST X:X:X:X:X:X, only accept scan this MAC address.
            this.scanFilters = Collections.singletonList(
            		new ScanFilter.Builder().setDeviceAddress(deviceAddress).build());
            if (this.scanCallback == null) {
            	// This callback forwards every result the filter passes, without the byte check of
            	// the other overload.
            	this.scanCallback = new ScanCallback() {
            		@Override
            	    public void onScanResult(int callbackType, final ScanResult result) {
            	    	// Scanned one BLE device.
            	    	ScanRecord record = result.getScanRecord();
            	    	
                    	if (discoveryListener != null) {
                    		discoveryListener.onScanning(result.getDevice(), result.getRssi(), record.getBytes());
	                	}
            		}
            	}; // ..scanCallback..
            }
            this.leScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);
        }
    } // ..StartBleScan with MAC address..
    
    /**
     * Legacy BLE scan callback, forwards each scanned device to the discovery listener.
     */
    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
    	// Device scan callback. 
    	// Scanned a device, this is the listener, event.
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        	// discoveryListener must be set before a legacy scan starts, because there is no null
        	// test here.
        	discoveryListener.onScanning(device, rssi, scanRecord);
        }
    };
    
    // Stops scanning when the scan period ends.
    private Runnable stopScanTask = new Runnable() {
    	public void run() {
      		StopBleScan();
         }
    }; // ..stopScanTask..
    
    /**
     * Stop ble scanning, it should invoke for click button to stop scanning BLE devices.
     */
    public void StopBleScan() {
        // Also runs from stopScanTask when the period ends. Either way the pending timer is
        // removed first, so it cannot trigger a second stop.
        if (this.adapter == null) {
        	Log.w(logTag, "BluetoothAdapter is null object.");
        }
        else {
	    	if (this.handler != null) {
	    		this.handler.removeCallbacks(stopScanTask);
	    	}

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            	this.adapter.stopLeScan(this.mLeScanCallback);
	        } else {
	            // Since Android 5.x.
	        	if (this.leScanner == null) {
	        		Log.w(logTag, "BleScanner is null object.");
	        		// Returning here skips onScanDone.
	        		return;
	        	}
	        	else {
	                this.leScanner.stopScan(this.scanCallback);
	                // The next start builds the callback of its own overload.
	                this.scanCallback = null;
	            }
	        }
            
	    	// onScanDone fires on every completed stop, whether by timer or by caller.
	    	if (this.discoveryListener != null) {
	    		this.discoveryListener.onScanDone();
	    	}
        }
    }
}
