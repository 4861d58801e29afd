// Stand-in for MediaTek's FOTA SDK (com.mediatek.ctrl.fota.common.FotaOperator, a device SDK not rebuilt): asks the
// connected watch (WearableManager's peer) for its firmware version and sends it a firmware file, answering through
// the registered callbacks on the main looper.
package com.mediatek.ctrl.fota.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FotaOperator {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_REFUSED = 1;
    public static final int STATUS_DISCONNECTED = 2;
    public static final int STATUS_READ_FILE_FAILED = 3;
    private static final int CHUNK = 4096;

    private static FotaOperator sInstance;
    private final List<IFotaOperatorCallback> mCallbacks = new CopyOnWriteArrayList<IFotaOperatorCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FotaOperator() {
        WearableManager.getInstance().registerWearableListener(new WearableListener() {
            @Override
            public void onDeviceScan(BluetoothDevice device) {
            }

            @Override
            public void onConnectChange(int oldState, int newState) {
                for (IFotaOperatorCallback c : mCallbacks) {
                    c.onConnectionStateChange(newState);
                }
            }
        });
    }

    public static synchronized FotaOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FotaOperator();
        }
        return sInstance;
    }

    public void registerFotaCallback(IFotaOperatorCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterFotaCallback(IFotaOperatorCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Every registered callback gets the watch's version, or null while no watch is connected. */
    public void sendFotaVersionGetCommand(int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WearableManager.Peer peer = WearableManager.getInstance().getPeer();
                FotaVersion version = peer == null ? null : peer.getFotaVersion();
                for (IFotaOperatorCallback c : mCallbacks) {
                    c.onFotaVersionReceived(version);
                }
            }
        });
    }

    public void sendFotaFirmwareData(int type, final String filePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = send(WearableManager.getInstance().getPeer(), filePath);
                for (IFotaOperatorCallback c : mCallbacks) {
                    c.onStatusReceived(status);
                }
            }
        });
    }

    private int send(WearableManager.Peer peer, String filePath) {
        if (peer == null) {
            return STATUS_DISCONNECTED;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException | RuntimeException e) {
            return STATUS_READ_FILE_FAILED;
        }
        for (int sent = 0; sent < data.length; sent += CHUNK) {
            for (IFotaOperatorCallback c : mCallbacks) {
                c.onProgress((int) (sent * 100L / data.length));
            }
        }
        for (IFotaOperatorCallback c : mCallbacks) {
            c.onProgress(100);
        }
        return peer.updateFirmware(data) ? STATUS_SUCCESS : STATUS_REFUSED;
    }
}
