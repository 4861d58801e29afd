// Stand-in for MediaTek's LE profiles SDK (com.mediatek.leprofiles.PxpFmStatusRegister, a device SDK not rebuilt): the
// Find Me alert level of the connected watch (WearableManager's peer) and the phone's proximity settings.
package com.mediatek.leprofiles;

import com.mediatek.wearable.WearableManager;

public class PxpFmStatusRegister {
    private static PxpFmStatusRegister sInstance;
    private boolean mAlertEnabled;
    private boolean mDisconnectWarning;

    public static synchronized PxpFmStatusRegister getInstance() {
        if (sInstance == null) {
            sInstance = new PxpFmStatusRegister();
        }
        return sInstance;
    }

    /** The watch's alert level: 2 while it is alerting, 0 when not (or not connected). */
    public int getFindMeStatus() {
        WearableManager.Peer peer = WearableManager.getInstance().getPeer();
        return peer == null ? 0 : peer.getAlertLevel();
    }

    public void findTargetDevice(int level) {
        WearableManager.Peer peer = WearableManager.getInstance().getPeer();
        if (peer != null) {
            peer.setAlertLevel(level);
        }
    }

    public synchronized void updatePxpParams(boolean alertEnabled, boolean disconnectWarning) {
        mAlertEnabled = alertEnabled;
        mDisconnectWarning = disconnectWarning;
    }

    /** Whether the phone alerts when the watch goes out of range, as last set by updatePxpParams. */
    public synchronized boolean isAlertEnabled() {
        return mAlertEnabled;
    }
}
