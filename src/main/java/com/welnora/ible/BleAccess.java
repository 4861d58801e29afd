package com.welnora.ible;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 介面：存取 BLE 設備之存取介面
 */
public class BleAccess {
	static final String logTag = BleAccess.class.getSimpleName();
	
	protected BleBase bleBase = null;
	protected Context context = null;
	protected BluetoothDevice device = null;
	
	protected BluetoothGatt gatt = null;
    protected String deviceAddress = "";

    /**
     * Set by GetBleService and read back in onServicesDiscovered. A second lookup before discovery
     * finishes replaces it, so only the newest request is answered.
     */
    UUID serviceUuid = null;

    // The gatt answers one read at a time and one read listener is held, so a read waits here while
    // another is in flight, at most 5 s: a read whose answer is lost is then given up.
    private final LinkedList<Runnable> pendingReads = new LinkedList<Runnable>();
    private boolean isReading = false;
    private long readSince = 0;
	BleConnectListener connectListener = null;
	BleAccessListener accessListener = null;
	BleReadDataListener readListener = null;
	BleWriteListener writeListener = null;
	BleNotifyDataListener notifyListener = null;
	
	/**
	 * 建構子
	 * @param bleBase BleBase 物件，用於操作 Ble
	 */
	public BleAccess(BleBase bleBase) {
		this.bleBase = bleBase;
		if (this.bleBase != null) {
			this.context = this.bleBase.GetContext();
		}
	}
	
	/**
	 * Adopts a gatt opened elsewhere. Its events go to the callback it was opened with, not to
	 * gattCallback. A null gatt is accepted, and later service lookups then fail.
	 */
	public boolean BindBle(BluetoothDevice device, BluetoothGatt gatt, BleConnectListener connectListener) {
		boolean retValue = false;
		
		if (device != null && connectListener != null) {
			this.connectListener = connectListener;

			this.device = device;
	        this.deviceAddress = device.getAddress();
	        
	        this.gatt = gatt;
	        
	        retValue = true;
		}
		else {
			Log.e(logTag, "ERROR : Parameter is invalid.");
		}
		
		return retValue;
	}
	
	/**
     * 開始對 BLE 設備建立連線。
     * @param device
     * @param connectListener
     * @return
     */
	public boolean ConnectBle(BluetoothDevice device, BleConnectListener connectListener) {
		boolean retValue = false;
		
		if (device != null && connectListener != null) {
			this.connectListener = connectListener;

			this.device = device;
	        this.deviceAddress = this.device.getAddress();
	        
	        // With autoConnect true the call returns at once and the link is made whenever the
	        // device is in range. The outcome arrives in onConnectionStateChange.
	        this.gatt = this.device.connectGatt(context, true, gattCallback);
	        
	        retValue = true;
		}
		else {
			Log.e(logTag, "ERROR : Parameter is invalid.");
		}
		
		return retValue;
	}
	
	/**
	 * 設定中斷連線
	 */
    public void DisconnectBle() {
    	// close() releases the client without passing through onConnectionStateChange, so
    	// connectListener hears nothing from this call.
    	if (this.gatt != null) {
    		this.gatt.close();
    		this.gatt = null;
    	}
    }

    /**
     * 取得 BleAccess 初始的 bluteooth gatt 實體。
     * @return
     */
    public BluetoothGatt GetBleGatt() {
    	return this.gatt;
    }
    
    /**
     * 取得 BLE 設備 service 物件。
     * @param serviceUuid
     * @param listener
     */
    public void GetBleService(String serviceUuid, BleAccessListener listener) {
        if (listener == null) {
        	Log.e(logTag, "ERROR : Listener cannot be null.");
        }
        else {
            // Already disconnect, should reconnect again.
            if (gatt == null) {
            	listener.onGetBleServiceFail(BluetoothGatt.GATT_FAILURE);
            	Log.e(logTag, "ERROR : Ble device is disconnected.");
            }
            else {
                // Only one access listener is kept, and a later lookup replaces it.
                this.accessListener = listener;
                
            	// UUID.fromString accepts either case. A null serviceUuid throws
            	// NullPointerException and a malformed one throws IllegalArgumentException.
            	this.serviceUuid = UUID.fromString(serviceUuid.toUpperCase()); 

                // Get service from BLE device cache.
                BluetoothGattService tService = gatt.getService(this.serviceUuid);
                // A cached service is answered before GetBleService returns. Otherwise discovery
                // is started and the answer comes later from onServicesDiscovered.
                if (tService != null) {
                	this.accessListener.onGetBleService(gatt, tService);
                }
                else {
                	// false means discovery could not start, so the failure is reported now. true
                	// means the result comes through onServicesDiscovered.
                	if (!gatt.discoverServices()) {
                		// Cannot discover the services.
                		this.accessListener.onGetBleServiceFail(BluetoothGatt.GATT_FAILURE);
                	}
                } // ..if (service != null)..else..
            } // ..if (gatt == null)..else..
        } // .. if (listener == null)..else..
    }
    
    /**
     * 重新對 BLE 設備重新建立連線。
     */
    public void Reconnect() {
    	// Opens a fresh client with autoConnect false and replaces the gatt field, closing the
    	// previous one. Its events again arrive in gattCallback.
    	if (device != null) {
    		if (gatt != null) {
    			gatt.close();
    		}
            // Try to reconnect.
            gatt = device.connectGatt(this.context, false, gattCallback);
            gatt.connect();
    	}
    }
    
    /**
     * 設定 ble notify 事件函式。
     * @param listener
     */
    public void SetNotifyListener(BleNotifyDataListener listener) {
    	notifyListener = listener;
    }
    
    /**
     * 設定 ble read 事件函式。
     * @param listener
     */
    public void SetReadListener(BleReadDataListener listener) {
    	readListener = listener;
    }
    
    /**
     * Starts the read now, or once the read in flight has ended.
     */
    public void StartRead(Runnable read) {
    	synchronized (pendingReads) {
    		if (isReading && SystemClock.uptimeMillis() - readSince < 5000) {
    			pendingReads.add(read);
    			return;
    		}
    		isReading = true;
    		readSince = SystemClock.uptimeMillis();
    	}
    	read.run();
    }

    /**
     * Ends the read in flight (answered, or never sent) and starts the next one waiting.
     */
    public void EndRead() {
    	Runnable next;
    	synchronized (pendingReads) {
    		isReading = false;
    		next = pendingReads.poll();
    	}
    	if (next != null) {
    		StartRead(next);
    	}
    }
    
    /**
     * 設定 ble write 事件函式。
     * @param listener
     */
    public void SetWriteListener(BleWriteListener listener) {
    	writeListener = listener;
    }
    
    /**
     * Ble device callback.
     */
	protected final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(logTag, "BLE Device connection state is change : " + "status=" + status + ", newState=" + newState);
			
			// Any non-success status is treated as a disconnect, whatever newState says.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTING) {
					if (connectListener != null) {
						connectListener.onBleConnecting(gatt, status);
					}
				}
				else if (newState == BluetoothProfile.STATE_CONNECTED) {
					if (connectListener != null) {
						connectListener.onBleConnected(gatt, status);
					}
				}
				else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
					if (connectListener != null) {
						connectListener.onBleDisconnecting(gatt, status);
					}
				}
				else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					gatt.close();
		            BleAccess.this.gatt = null;
		            EndRead();
		            
		            if (connectListener != null) {
						connectListener.onBleDisconnected(gatt, status);
					}
				}
			}
			else {
				gatt.close();
	            BleAccess.this.gatt = null;
	            EndRead();
	            
	            if (connectListener != null) {
					connectListener.onBleDisconnected(gatt, status);
				}
			}
		} // END - public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(logTag, "BLE onServicesDiscovered, status=" + status);

            if (accessListener != null) {
            	// Uses the UUID of the latest GetBleService call. A non-success status still tries
            	// the lookup and reports failure only if the service is absent.
            	BluetoothGattService service = gatt.getService(serviceUuid);
            	
            	if (service != null) {
            		accessListener.onGetBleService(gatt, service);
            	}
	            else {
	            	accessListener.onGetBleServiceFail(status);
	            }
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	// Only one read listener is held, so the last SetReadListener call receives every read
        	// result.
        	if (readListener != null) {
        		if (status == BluetoothGatt.GATT_SUCCESS) {
	        		readListener.onBleReadData(gatt, characteristic);
        		}
	            else {
	            	readListener.onBleReadDataFail(characteristic, status);
	            }
        	}
        	EndRead();
        }
        
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	if (notifyListener != null) {
        		notifyListener.onBleNotifyData(gatt, characteristic);
	        }
        }
        
        // Every descriptor write is reported as notify setup done, whichever descriptor it was.
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        	if (notifyListener != null) {
	        	notifyListener.onBleSetNotifyDone(gatt, descriptor, status);
	        }
        }
        
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	if (writeListener != null) {
        		if (status == BluetoothGatt.GATT_SUCCESS) {
	            	writeListener.onBleWrite(gatt, characteristic);
        		}
	            else {
	            	writeListener.onBleWriteFail(characteristic, status);
	            }
        	}
        }
	}; // ..end gattCallback.
}
