/*
 * Reads and writes boolean switches in the app's default shared preferences. apply writes to disk
 * in the background, but a read right after it already sees the new value.
 */
package com.teldalia.zeround.bluetooth;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the proximity alert switches in the default preferences, keyed by their preference keys
 * ("alert_set_preference", "disconnect_warning_preference"). A switch never set counts as on, like
 * the anti-lost setting the notifications screen starts from.
 */
public class AlertSettingReadWriter {

    public static void setSwtichPreferenceEnabled(Context ctx, String key, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, enabled).apply();
    }

    public static boolean getSwtichPreferenceEnabled(Context ctx, String key) {
        // The true default means a fresh install starts with both alerts on.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, true);
    }
}
