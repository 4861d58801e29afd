/*
 * Builds the list of installed apps, out of a fixed set of package names, whose notifications can
 * be turned on or off, and keeps each app's flag in a private SharedPreferences file. Each flag is
 * stored under its package name. The constructor loads the list, callers change AppInfo flags
 * through getItem, and save writes every flag back.
 */
package com.teldalia.zeround.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationConf {

    private static final String NAME = "NOTIFICATION_CONF_NAME";
    /**
     * Holds the count written by save; load does not read it.
     */
    private static final String LEN = "NOTIFICATION_CONF_LEN";
    /**
     * The order here sets the order of the loaded list; packages that are not installed are left
     * out.
     */
    public static final String packageList[] = {
            "com.viber.voip",
            "com.snapchat.android",
            "com.google.android.gm",    // GMail app
            "com.skype.raider",
            "com.ubercab",
            "jp.naver.line.android",
            "com.linkedin.android",
            "com.whatsapp",
            "com.facebook.orca",
            "com.google.android.talk",
            "com.instagram.android",
            "com.tencent.mm",           // WeChat
            "com.tencent.mobileqq",
            "com.twitter.android",
            "com.facebook.katana"
    };

    private Context mContext;

    public NotificationConf(Context context) {
        this.mContext = context;
        this.load();
    }

    /**
     * Holds every loaded app, whatever its flag.
     */
    public Set<String> getPackageSet() {
        Set<String> ret = new HashSet<String>();
        for (AppInfo appInfo : packageStatus) {
            ret.add(appInfo.pkgName);
        }
        return ret;
    }

    /**
     * Writes one boolean per loaded app; commit writes synchronously.
     */
    public void save() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(LEN, packageStatus.size());
        for (int i = 0; i < packageStatus.size(); i++) {
            AppInfo appInfo = packageStatus.get(i);
            String packageName = appInfo.pkgName;
            boolean status = appInfo.getStatus();
            editor.putBoolean(packageName, status);
        }
        editor.commit();
    }

    public int getSize() {
        return this.packageStatus.size();
    }

    public AppInfo getItem(int i) {
        return this.packageStatus.get(i);
    }

    /**
     * Each call appends, so a second call adds every installed app again.
     */
    public void load() {
        PackageManager pkgManager = this.mContext.getPackageManager();
        SharedPreferences sp = this.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < packageList.length; i++) {
            String pkgName = packageList[i];
            try {
                ApplicationInfo appInfo =
                        pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                Drawable icon = appInfo.loadIcon(pkgManager);
                String title = appInfo.loadLabel(pkgManager).toString();
                AppInfo data = new AppInfo(title, icon, pkgName);
                // Defaults to true, so an app never saved counts as enabled.
                boolean status = sp.getBoolean(pkgName, true);
                data.setStatus(status);
                this.packageStatus.add(data);
            } catch (PackageManager.NameNotFoundException _e) {
                ;
            }
        }
    }

    /**
     * Initialized before the constructor body runs, so the load call there can append to it.
     */
    private List<AppInfo> packageStatus = new ArrayList<AppInfo>();

    public static class AppInfo {

        public AppInfo(String title, Drawable d, String pkgName) {
            this.pkgName = pkgName;
            this.icon = d;
            this.title = title;
            // False until load sets the saved or default value.
            this.status = false;
        }

        public boolean getStatus() {
            return this.status;
        }

        /**
         * Changes only the object in memory; save must be called to store it.
         */
        public void changeStatus() {
            this.status = !status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        private boolean status;
        public final String pkgName;
        public final Drawable icon;
        public final String title;

    }
}
