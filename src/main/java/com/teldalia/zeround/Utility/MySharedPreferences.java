/*
 * Keeps app settings and last-known values in Android SharedPreferences through static getter and
 * setter pairs. Most keys live in a preference file of the same name, so nearly every value has a
 * file of its own. SMS_SERVICE shares the CALL_SERVICE file with CALL_SERVICE, and CITYNAME shares
 * the WEATHER file with WEATHER. The methods through GetCityName take a Context, while the place,
 * location and city methods get theirs from ZeApplication.getInstance(). Every write uses apply(),
 * which changes the in-memory value at once and saves to disk in the background, so a read right
 * after a write in the same process already sees the new value.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.weather.ManualWeather;

public class MySharedPreferences {
    /**
     * Serves as the file name for both service flags and as the key of the call flag.
     */
    private static final String CALL_SERVICE = "CALL_SERVICE";
    private static final String DEV_WIDE = "DEV_WIDE";
    private static final String DEV_HEIGHT = "DEV_HEIGHT";
    private static final String PROFILE_INFO = "PROFILE_INFO";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String LAST_ACCOUNT = "LAST_ACCOUNT";
    private static final String REMINDER = "REMINDER";
    private static final String REMINDER_GROUP = "REMINDER_GROUP";
    private static final String REMINDER_ORDER = "REMINDER_ORDER";
    private static final String IMEI = "IMEI";
    private static final String NOTIFICATION_ENABLE = "NOTIFICATION_ENABLE";
    private static final String GOAL = "GOAL";
    private static final String LAST_SYNC = "LAST_SYNC";
    private static final String DEV_BATTERY = "DEV_BATTERY";
    private static final String LAST_STEP = "LAST_STEP";
    private static final String ANTI_LOST = "ANTI_LOST";
    private static final String SOUND = "SOUND";
    private static final String STEP = "STEP";
    private static final String DISTANCE = "DISTANCE";
    private static final String CALORIES = "CALORIES";
    private static final String SLEEP = "SLEEP";
    private static final String AUTO = "AUTO";
    private static final String WEATHER = "WEATHER";
    private static final String CHINA = "CHINA";
    private static final String CITYNAME = "CITYNAME";
    /**
     * Unlike the keys above these five are public; each also names its own preference file.
     */
    public static final String PLACE_ID= "PLACE_ID";
    public static final String LAST_LAT= "LAST_LAT";
    public static final String LAST_LNT= "LAST_LNT";
    public static final String LAST_CITY= "LAST_CITY";
    public static final String SELECT_CITY= "SELECT_CITY";
    // SMS and call service
    private static final String SMS_SERVICE = "SMS_SERVICE";

    /**
     * Writes only the SMS flag; the call flag in the same CALL_SERVICE file keeps its value.
     */
    public static void SetSMSServiceStatus(Context ctx, boolean isAllow) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALL_SERVICE, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(SMS_SERVICE, isAllow).apply();
    }

    /**
     * Defaults to true when never set, so SMS service counts as allowed until
     * SetSMSServiceStatus(ctx, false) is called; the boxed result comes from a primitive and is
     * never null.
     */
    public static Boolean GetSMSServiceStatus(Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALL_SERVICE, ctx.MODE_PRIVATE);
        return sp.getBoolean(SMS_SERVICE, true);
    }

    public static void SetCallServiceStatus(Context ctx, boolean isAllow) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALL_SERVICE, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(CALL_SERVICE, isAllow).apply();
    }

    /**
     * Same default of true as the SMS flag, read from the same file under the CALL_SERVICE key.
     */
    public static Boolean GetCallServiceStatus(Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALL_SERVICE, ctx.MODE_PRIVATE);
        return sp.getBoolean(CALL_SERVICE, true);
    }

    /**
     * The key DEV_WIDE also names the file, which holds only this value.
     */
    public static void SetDevWidth(Context ctx, int nWidth)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_WIDE, ctx.MODE_PRIVATE);
        sp.edit().putInt(DEV_WIDE, nWidth).apply();
    }

    /**
     * Returns 0 when nothing was stored, so 0 stands for an unknown width.
     */
    public static int GetDevWidth(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_WIDE, ctx.MODE_PRIVATE);
        return sp.getInt(DEV_WIDE, 0);
    }

    public static void SetDevHeight(Context ctx, int nHeight)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_HEIGHT, ctx.MODE_PRIVATE);
        sp.edit().putInt(DEV_HEIGHT, nHeight).apply();
    }

    /**
     * Returns 0 when nothing was stored, like GetDevWidth.
     */
    public static int GetDevHeight(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_HEIGHT, ctx.MODE_PRIVATE);
        return sp.getInt(DEV_HEIGHT, 0);
    }

    /**
     * Android treats a null string passed to putString as a remove, so SetProfile(ctx, null)
     * clears the entry.
     */
    public static void SetProfile(Context ctx, String strProfile)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(PROFILE_INFO, ctx.MODE_PRIVATE);
        sp.edit().putString(PROFILE_INFO, strProfile).apply();
    }

    /**
     * Returns an empty string, not null, both when nothing was saved and after a null was stored.
     */
    public static String GetProfile(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(PROFILE_INFO, ctx.MODE_PRIVATE);
        return sp.getString(PROFILE_INFO, "");
    }

    /**
     * Independent of SetLastAccount: each writes its own file, so saving one never changes the
     * other.
     */
    public static void SetAccount(Context ctx, String strAccount)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(ACCOUNT, ctx.MODE_PRIVATE);
        sp.edit().putString(ACCOUNT, strAccount).apply();
    }

    public static String GetAccount(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(ACCOUNT, ctx.MODE_PRIVATE);
        return sp.getString(ACCOUNT, "");
    }

    public static void SetLastAccount(Context ctx, String strAccount)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_ACCOUNT, ctx.MODE_PRIVATE);
        sp.edit().putString(LAST_ACCOUNT, strAccount).apply();
    }

    /**
     * Returns an empty string when no last account was saved.
     */
    public static String GetLastAccount(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_ACCOUNT, ctx.MODE_PRIVATE);
        return sp.getString(LAST_ACCOUNT, "");
    }

    /**
     * Stored as one opaque string; any list format is up to the callers, and this class never
     * parses it.
     */
    public static void SetReminderList(Context ctx, String strReminderList)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER, ctx.MODE_PRIVATE);
        sp.edit().putString(REMINDER, strReminderList).apply();
    }

    public static String GetReminderList(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER, ctx.MODE_PRIVATE);
        return sp.getString(REMINDER, "");
    }

    /**
     * Kept in its own REMINDER_GROUP file, apart from the reminder list and the order.
     */
    public static void SetReminderListGroup(Context ctx, String strReminderListGroup)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER_GROUP, ctx.MODE_PRIVATE);
        sp.edit().putString(REMINDER_GROUP, strReminderListGroup).apply();
    }

    public static String GetReminderListGroup(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER_GROUP, ctx.MODE_PRIVATE);
        return sp.getString(REMINDER_GROUP, "");
    }

    /**
     * The parameter is named strReminderList, but the value goes under REMINDER_ORDER, not
     * REMINDER.
     */
    public static void SetReminderOrder(Context ctx, String strReminderList)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER_ORDER, ctx.MODE_PRIVATE);
        sp.edit().putString(REMINDER_ORDER, strReminderList).apply();
    }

    public static String GetReminderOrder(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(REMINDER_ORDER, ctx.MODE_PRIVATE);
        return sp.getString(REMINDER_ORDER, "");
    }

    public static void SetIMEI(Context ctx, String strIMEI)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(IMEI, ctx.MODE_PRIVATE);
        sp.edit().putString(IMEI, strIMEI).apply();
    }

    /**
     * Empty string when nothing was stored.
     */
    public static String GetIMEI(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(IMEI, ctx.MODE_PRIVATE);
        return sp.getString(IMEI, "");
    }

    public static void SetNotification(Context ctx, boolean isEnable)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(NOTIFICATION_ENABLE, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(NOTIFICATION_ENABLE, isEnable).apply();
    }

    /**
     * Defaults to true, so notifications count as enabled until SetNotification(ctx, false) is
     * called.
     */
    public static boolean GetNotification(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(NOTIFICATION_ENABLE, ctx.MODE_PRIVATE);
        return sp.getBoolean(NOTIFICATION_ENABLE, true);
    }

    public static void SetGoal(Context ctx, int nGoal)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(GOAL, ctx.MODE_PRIVATE);
        sp.edit().putInt(GOAL, nGoal).apply();
    }

    /**
     * Returns 0 when no goal was stored.
     */
    public static int GetGoal(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(GOAL, ctx.MODE_PRIVATE);
        return sp.getInt(GOAL, 0);
    }

    /**
     * Stored as the given String with no parsing or checking; GetSyncTime returns it as is, or an
     * empty string when unset.
     */
    public static void SetSyncTime(Context ctx, String nSyncTime)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_SYNC, ctx.MODE_PRIVATE);
        sp.edit().putString(LAST_SYNC, nSyncTime).apply();
    }

    public static String GetSyncTime(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_SYNC, ctx.MODE_PRIVATE);
        return sp.getString(LAST_SYNC, "");
    }

    public static void SetBattery(Context ctx, int nBattery)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_BATTERY, ctx.MODE_PRIVATE);
        sp.edit().putInt(DEV_BATTERY, nBattery).apply();
    }

    /**
     * Returns 0 when nothing was stored, which callers cannot tell apart from a stored level of 0.
     */
    public static int GetBattery(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DEV_BATTERY, ctx.MODE_PRIVATE);
        return sp.getInt(DEV_BATTERY, 0);
    }

    /**
     * LAST_STEP and STEP are separate files, so this value and SetStep's never overwrite each
     * other.
     */
    public static void SetLastStep(Context ctx, int nStep)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_STEP, ctx.MODE_PRIVATE);
        sp.edit().putInt(LAST_STEP, nStep).apply();
    }

    public static int GetLastStep(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(LAST_STEP, ctx.MODE_PRIVATE);
        return sp.getInt(LAST_STEP, 0);
    }

    public static void SetAntiLost(Context ctx, boolean nAnti)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(ANTI_LOST, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(ANTI_LOST, nAnti).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean GetAntiLost(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(ANTI_LOST, ctx.MODE_PRIVATE);
        return sp.getBoolean(ANTI_LOST, true);
    }

    public static void SetSound(Context ctx, boolean nSound)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(SOUND, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(SOUND, nSound).apply();
    }

    /**
     * Defaults to true when never set, like GetAntiLost.
     */
    public static boolean GetSound(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(SOUND, ctx.MODE_PRIVATE);
        return sp.getBoolean(SOUND, true);
    }

    public static void SetStep(Context ctx, int nStep)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(STEP, ctx.MODE_PRIVATE);
        sp.edit().putInt(STEP, nStep).apply();
    }

    /**
     * Returns 0 when never set; so do GetDistance, GetCalories and GetSleep below.
     */
    public static int GetStep(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(STEP, ctx.MODE_PRIVATE);
        return sp.getInt(STEP, 0);
    }

    /**
     * Distance, calories and sleep each go to a file of their own, so writing one leaves the
     * others unchanged.
     */
    public static void SetDistance(Context ctx, int nDistance)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DISTANCE, ctx.MODE_PRIVATE);
        sp.edit().putInt(DISTANCE, nDistance).apply();
    }

    public static int GetDistance(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(DISTANCE, ctx.MODE_PRIVATE);
        return sp.getInt(DISTANCE, 0);
    }

    public static void SetCalories(Context ctx, int nCalories)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALORIES, ctx.MODE_PRIVATE);
        sp.edit().putInt(CALORIES, nCalories).apply();
    }

    public static int GetCalories(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CALORIES, ctx.MODE_PRIVATE);
        return sp.getInt(CALORIES, 0);
    }

    public static void SetSleep(Context ctx, int nSleep)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(SLEEP, ctx.MODE_PRIVATE);
        sp.edit().putInt(SLEEP, nSleep).apply();
    }

    public static int GetSleep(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(SLEEP, ctx.MODE_PRIVATE);
        return sp.getInt(SLEEP, 0);
    }

    public static void SetAutomatically(Context ctx, boolean isEnable)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(AUTO, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(AUTO, isEnable).apply();
    }

    /**
     * Unlike most flags here this defaults to false.
     */
    public static boolean GetAutomatically(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(AUTO, ctx.MODE_PRIVATE);
        return sp.getBoolean(AUTO, false);
    }

    public static void SetWeatherCity(Context ctx, String strCity)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(WEATHER, ctx.MODE_PRIVATE);
        sp.edit().putString(WEATHER, strCity).apply();
    }

    /**
     * Falls back to "Geneva" when nothing was stored, so the result is never empty unless an empty
     * string was saved.
     */
    public static String GetWeatherCity(Context ctx)
    {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(WEATHER, ctx.MODE_PRIVATE);
        return sp.getString(WEATHER, "Geneva");
    }

    public static void SetIsChina(Context ctx, boolean isCina) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CHINA, ctx.MODE_PRIVATE);
        sp.edit().putBoolean(CHINA, isCina).apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean GetIsChina(Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(CHINA, ctx.MODE_PRIVATE);
        return sp.getBoolean(CHINA, false);
    }

    /**
     * Shares the WEATHER file with SetWeatherCity but writes the CITYNAME key, so the two city
     * values change independently; both fall back to "Geneva".
     */
    public static void SetCityName(Context ctx, String cityName) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(WEATHER, ctx.MODE_PRIVATE);
        sp.edit().putString(CITYNAME, cityName).apply();
    }

    public static String GetCityName(Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(WEATHER, ctx.MODE_PRIVATE);
        return sp.getString(CITYNAME, "Geneva");
    }


    /**
     * Uses ZeApplication.getInstance() instead of a passed Context; the same holds for every
     * method below.
     */
    public static void setPlaceId(String placeId) {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PLACE_ID, ZeApplication.getInstance().MODE_PRIVATE);
        sp.edit().putString(PLACE_ID, placeId).apply();
    }

    public static String getPlaceId() {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PLACE_ID, ZeApplication.getInstance().MODE_PRIVATE);
        return sp.getString(PLACE_ID, "");
    }


    public static void setLastLat(String lat) {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LAT, ZeApplication.getInstance().MODE_PRIVATE);
        sp.edit().putString(LAST_LAT, lat).apply();
    }

    /**
     * Latitude kept as text; an empty string means none was stored, so callers must check before
     * parsing it as a number.
     */
    public static String getLastLat() {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LAT, ZeApplication.getInstance().MODE_PRIVATE);
        return sp.getString(LAST_LAT, "");
    }

    public static void setLastLnt(String lnt) {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LNT, ZeApplication.getInstance().MODE_PRIVATE);
        sp.edit().putString(LAST_LNT, lnt).apply();
    }

    /**
     * Same rule as getLastLat for the stored longitude text.
     */
    public static String getLastLnt() {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LNT, ZeApplication.getInstance().MODE_PRIVATE);
        return sp.getString(LAST_LNT, "");
    }

    public static void setLastCity(String city) {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_CITY, ZeApplication.getInstance().MODE_PRIVATE);
        sp.edit().putString(LAST_CITY, city).apply();
    }

    /**
     * Returns an empty string when no city was stored.
     */
    public static String getLastCity() {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_CITY, ZeApplication.getInstance().MODE_PRIVATE);
        return sp.getString(LAST_CITY, "");
    }

    /**
     * Returns null when nothing or an empty string was stored; otherwise GsonUtil parses the JSON
     * into a ManualWeather.
     */
    public static ManualWeather getSelectCity() {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELECT_CITY, ZeApplication.getInstance().MODE_PRIVATE);
        String cityJsonString = sp.getString(SELECT_CITY,"");
        return TextUtils.isEmpty(cityJsonString)?null:GsonUtil.fromJson(cityJsonString, new TypeToken<ManualWeather>(){});
    }

    /**
     * Stores city as JSON from GsonUtil.toJson, the same format getSelectCity parses back.
     */
    public static void setSelectCity(ManualWeather city) {
        android.content.SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELECT_CITY, ZeApplication.getInstance().MODE_PRIVATE);
        sp.edit().putString(SELECT_CITY, GsonUtil.toJson(city)).apply();
    }

}
