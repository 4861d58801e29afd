/*
 * Registers one WearableListener for its whole life and exposes itself through the static
 * instance, so other code reaches fotaHelper and the call and SMS switches via getInstance.
 * onCreate loads the switches and fills device info at once if a watch is already connected;
 * onDestroy unregisters and clears instance. The start and stop methods change the switches in
 * memory only and write nothing back to preferences.
 */
package com.teldalia.zeround.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.Utility.FotaHelper;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;

/**
 * Long-running service that turns WearableManager's scan and connection callbacks into bus events
 * (300 device found, 302 connected, 303 connect failed), keeps the watch's device info for the
 * firmware check, and holds the call and SMS forwarding switches.
 */
public class ZeService extends Service {
    private final String TAG = ZeService.class.getSimpleName();

    /**
     * Set last in onCreate, so getInstance returns null until fotaHelper and the switches are
     * ready.
     */
    private static ZeService instance;

    /**
     * Device info of the connected watch, refreshed on every connect.
     */
    public FotaHelper fotaHelper;

    private Boolean mCallServiceStatus;
    private Boolean mSmsServiceStatus;

    /**
     * Null while the service is not running.
     */
    public static ZeService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fotaHelper = new FotaHelper(this);
        // The switches start as the notifications screen last saved them.
        mCallServiceStatus = MySharedPreferences.GetCallServiceStatus(this);
        mSmsServiceStatus = MySharedPreferences.GetSMSServiceStatus(this);
        // The listener is registered before the availability check, so a connection completing in
        // between still reaches onConnectChange.
        WearableManager.getInstance().registerWearableListener(mWearableListener);
        if (WearableManager.getInstance().isAvailable()) {
            fotaHelper.genDevInfo();
        }
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // runs again and reloads the switches from preferences.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        WearableManager.getInstance().unregisterWearableListener(mWearableListener);
        // Cleared so getInstance stops handing out a destroyed service.
        instance = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers use getInstance instead.
        return null;
    }

    public Boolean getCallServiceStatus() {
        return mCallServiceStatus;
    }

    public void startCallService() {
        mCallServiceStatus = true;
    }

    public void stopCallService() {
        mCallServiceStatus = false;
    }

    public Boolean getSmsServiceStatus() {
        return mSmsServiceStatus;
    }

    public void startSmsService() {
        mSmsServiceStatus = true;
    }

    public void stopSmsService() {
        mSmsServiceStatus = false;
    }

    private WearableListener mWearableListener = new WearableListener() {
        @Override
        public void onDeviceScan(BluetoothDevice device) {
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_SCAN);
            // The scanned device travels under KEY_DATA, where subscribers of the scan event read
            // it.
            messageEvent.putParcelable("KEY_DATA", device);
            EventBusManager.postMsgEvent(messageEvent);
        }

        @Override
        public void onConnectChange(int oldState, int newState) {
            Log.d(TAG, "onConnectChange " + oldState + " -> " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The device info refresh is started before the connected event goes out. Every
                // other transition posts nothing unless it matches the failed-connect case below.
                fotaHelper.genDevInfo();
                EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECTED));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && oldState == BluetoothProfile.STATE_CONNECTING) {
                // Only an attempt that ends without a connection is a failed connect, not a link
                // that drops after being made.
                EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT_FAIL));
            }
        }
    };
}
