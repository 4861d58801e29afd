/*
 * Singleton set of blocked package names, loaded from preferences on first use and written back
 * only by saveBlockList.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalia.zeround.ZeApplication;

import java.util.HashSet;

/**
 * Packages blocked from sending notifications to the watch, kept in preferences.
 */
public class BlockList {
    private static final String PREF_NAME = "BLOCK_LIST";
    private static BlockList instance;

    private final HashSet<CharSequence> blockList = new HashSet<CharSequence>();

    private BlockList() {
        // The stored set is copied into this one, so edits never touch the set the preferences
        // returned.
        blockList.addAll(getPrefs().getStringSet(PREF_NAME, new HashSet<String>()));
    }

    public static synchronized BlockList getInstance() {
        if (instance == null) {
            instance = new BlockList();
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return ZeApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The live set: changes made through it persist only after saveBlockList.
     */
    public HashSet<CharSequence> getBlockList() {
        return blockList;
    }

    public void removeBlockItem(CharSequence packageName) {
        blockList.remove(packageName);
    }

    public void saveBlockList() {
        HashSet<String> names = new HashSet<String>();
        for (CharSequence name : blockList) {
            // Names are turned into String because preference string sets hold only Strings.
            names.add(name.toString());
        }
        // apply writes in the background, so the call returns before the file is updated.
        getPrefs().edit().putStringSet(PREF_NAME, names).apply();
    }
}
