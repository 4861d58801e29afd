/*
 * Singleton holding two package sets built on the first getInstance. One is the user's ignore
 * list, loaded from and saved to preferences. The other is the exclusion list, computed at that
 * point and never saved.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Telephony;

import com.teldalia.zeround.ZeApplication;

import java.util.HashSet;

/**
 * Packages whose notifications are not sent to the watch, kept in preferences. The exclusion list
 * holds packages that are never offered at all: this app, and the default SMS app, whose messages
 * go through the SMS switch instead.
 */
public class IgnoreList {
    private static final String PREF_NAME = "IGNORE_LIST";
    private static IgnoreList instance;

    private final HashSet<String> ignoreList;
    private final HashSet<String> exclusionList = new HashSet<String>();

    private IgnoreList() {
        Context ctx = ZeApplication.getInstance();
        // Copied into a new set because a set returned by getStringSet must not be changed in
        // place.
        ignoreList = new HashSet<String>(getPrefs().getStringSet(PREF_NAME, new HashSet<String>()));
        exclusionList.add(ctx.getPackageName());
        // The default SMS app is read once, so a later change of default shows up only in a new
        // process; null means there is no default app.
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(ctx);
        if (smsPackage != null) {
            exclusionList.add(smsPackage);
        }
    }

    public static synchronized IgnoreList getInstance() {
        if (instance == null) {
            instance = new IgnoreList();
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return ZeApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The live set; addIgnoreItem and removeIgnoreItem change memory only, until saveIgnoreList
     * runs.
     */
    public HashSet<String> getIgnoreList() {
        return ignoreList;
    }

    public HashSet<String> getExclusionList() {
        return exclusionList;
    }

    public void addIgnoreItem(String packageName) {
        ignoreList.add(packageName);
    }

    public void removeIgnoreItem(String packageName) {
        ignoreList.remove(packageName);
    }

    public void saveIgnoreList() {
        // A fresh copy is stored, so later edits of ignoreList do not reach the saved set.
        getPrefs().edit().putStringSet(PREF_NAME, new HashSet<String>(ignoreList)).apply();
    }
}
