/*
 * Thin static wrapper that passes calls to the PxpFmStatusRegister singleton and holds no state of
 * its own.
 */
package com.teldalia.zeround.bluetooth;

import android.content.Context;

import com.mediatek.leprofiles.PxpFmStatusRegister;

/**
 * The app's entry to the watch's Find Me and proximity profiles.
 */
public class LocalPxpFmpController {
    public static final String ALERT_SET_PREFERENCE = "alert_set_preference";
    public static final String DISCONNECT_WARNING_PREFERENCE = "disconnect_warning_preference";

    /**
     * Sets the watch's alert level: 0 stops it, 2 makes it alert.
     */
    public static void findTargetDevice(int level) {
        PxpFmStatusRegister.getInstance().findTargetDevice(level);
    }

    /**
     * Passes the two stored alert switches on to the proximity profile.
     */
    public static void updatePxpParams(Context ctx) {
        // Reads both preferences on every call, so it has to be called again after a switch
        // changes before the profile sees the new values.
        PxpFmStatusRegister.getInstance().updatePxpParams(
                AlertSettingReadWriter.getSwtichPreferenceEnabled(ctx, ALERT_SET_PREFERENCE),
                AlertSettingReadWriter.getSwtichPreferenceEnabled(ctx, DISCONNECT_WARNING_PREFERENCE));
    }
}
