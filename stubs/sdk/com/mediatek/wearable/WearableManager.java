// Stand-in for MediaTek's wearable SDK (com.mediatek.wearable.WearableManager, a device SDK not rebuilt): keeps the chosen
// remote device, scans with the platform LE scanner, holds one GATT link to that device and reports found devices and
// connection changes to its listeners. The link is opened with autoConnect, so it returns when the watch does, until
// disconnect() ends it; only while a link is wanted is the device the LE remote device. The watch side of the vendor
// link is a Peer, installed with setPeer.
package com.mediatek.wearable;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.ctrl.fota.common.FotaVersion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WearableManager {
    public interface Peer {
        String getAddress();
        DeviceInfo getDeviceInfo();
        FotaVersion getFotaVersion();
        boolean updateFirmware(byte[] file);
        void setAlertLevel(int level);
        int getAlertLevel();
    }

    private static WearableManager sInstance;
    private static volatile Peer sPeer;

    private final List<WearableListener> mListeners = new CopyOnWriteArrayList<WearableListener>();
    private Context mContext;
    private BluetoothDevice mRemoteDevice;
    private BluetoothGatt mGatt;
    private BluetoothLeScanner mScanner;
    private volatile int mState = BluetoothProfile.STATE_DISCONNECTED;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            for (WearableListener l : mListeners) {
                l.onDeviceScan(result.getDevice());
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (WearableManager.this) {
                if (gatt != mGatt) {
                    return;
                }
            }
            setState(newState);
        }
    };

    public static synchronized WearableManager getInstance() {
        if (sInstance == null) {
            sInstance = new WearableManager();
        }
        return sInstance;
    }

    public static void setPeer(Peer peer) {
        sPeer = peer;
    }

    /** The installed peer while the link to it is up, otherwise null. */
    public Peer getPeer() {
        Peer peer = sPeer;
        BluetoothDevice device = mRemoteDevice;
        return isAvailable() && peer != null && device != null && device.getAddress().equals(peer.getAddress()) ? peer : null;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerWearableListener(WearableListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterWearableListener(WearableListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void scanDevice(boolean start) {
        if (start && mScanner == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (mScanner != null) {
                mScanner.startScan(mScanCallback);
            }
        } else if (!start && mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    public void setRemoteDevice(BluetoothDevice device) {
        mRemoteDevice = device;
    }

    public BluetoothDevice getRemoteDevice() {
        return mRemoteDevice;
    }

    public synchronized BluetoothDevice getLERemoteDevice() {
        return mGatt == null ? null : mRemoteDevice;
    }

    public void connect() {
        synchronized (this) {
            if (mRemoteDevice == null || mContext == null || mGatt != null) {
                return;
            }
            mGatt = mRemoteDevice.connectGatt(mContext, true, mGattCallback);
        }
        setState(BluetoothProfile.STATE_CONNECTING);
    }

    public boolean isAvailable() {
        return mState == BluetoothProfile.STATE_CONNECTED;
    }

    public void disconnect() {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = mGatt;
            mGatt = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        setState(BluetoothProfile.STATE_DISCONNECTED);
    }

    public void getDeviceInfo(final DeviceInfoListener listener) {
        final Peer peer = getPeer();
        if (peer != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.notifyDeviceInfo(peer.getDeviceInfo());
                }
            });
        }
    }

    private void setState(int newState) {
        int oldState;
        synchronized (this) {
            oldState = mState;
            mState = newState;
        }
        if (oldState != newState) {
            for (WearableListener l : mListeners) {
                l.onConnectChange(oldState, newState);
            }
        }
    }
}
