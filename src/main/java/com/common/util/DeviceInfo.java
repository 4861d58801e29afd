/*
 * Reads phone, network and app facts from Android services and Build, with each getter working on
 * its own and nothing cached. Getters that depend on an optional service fall back to an empty
 * string, false or another source instead of failing.
 */
package com.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the phone sent with a firmware check.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getAppVersion(final Context context) {
        try {
            // versionName comes from the installed package; an empty string comes back if the
            // package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Logger.error(ex);
            return "";
        }
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The country of the network, else of the SIM, else of the locale.
     */
    public static String getCountry(final Context context) {
        final TelephonyManager tm = telephony(context);
        // The telephony manager is null on devices without it, so each step checks tm before using
        // it.
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm == null ? null : tm.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing free of locale rules such as the Turkish dotted i; an
        // empty locale country gives an empty result.
        return country.toUpperCase(Locale.US);
    }

    /**
     * The service area: the network operator's MCC+MNC, empty when not registered.
     */
    public static String getSa(final Context context) {
        final TelephonyManager tm = telephony(context);
        final String operator = tm == null ? null : tm.getNetworkOperator();
        // A null operator is returned as an empty string.
        return operator == null ? "" : operator;
    }

    public static String getWifiMac(final Context context) {
        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (wm == null || wm.getConnectionInfo() == null) ? "" : wm.getConnectionInfo().getMacAddress();
    }

    public static String getBluetoothMac() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Reading the adapter address can throw SecurityException without Bluetooth
            // permission; that and a missing adapter both give an empty string.
            return adapter == null ? "" : adapter.getAddress();
        } catch (SecurityException ex) {
            return "";
        }
    }

    /**
     * The build serial, or the Android id where the serial is withheld.
     */
    public static String getSerialNumber(final Context context) {
        final String serial = Build.SERIAL;
        // Build.UNKNOWN marks a serial the system withholds.
        if (serial != null && !Build.UNKNOWN.equals(serial)) {
            return serial;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(final Context context) {
        // Pixels of the current display, which follow the orientation at the time of the call.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isRoaming(final Context context) {
        final TelephonyManager tm = telephony(context);
        // False when there is no telephony service.
        return tm != null && tm.isNetworkRoaming();
    }

    private static TelephonyManager telephony(final Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
