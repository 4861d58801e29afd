/*
 * Holds the UUID strings of the watch's BLE services and characteristics. Callers such as
 * WiAccount and WiBatteryLife pass a service string and a characteristic string together to the
 * BLE library. They then match each callback by comparing characteristic.getUuid().toString() with
 * the same constant.
 */
package com.teldalia.apk.wible;

/**
 * Matching relies on exact string equality, so every value must stay in the lowercase form that
 * UUID.toString produces.
 */
public class WiBleAttributes {
	/* For battery life */
    public static final String BLECHART_BATTERYRATE = "0000fb06-0000-1000-8000-00805f9b34fb";
    
    /* For settings */
    public static final String BLESVC_SETTINGS = "0000bba0-0000-1000-8000-00805f9b34fb";
    /**
     * The grouping comments mean nothing to the code, because each caller picks the service it
     * pairs with a characteristic. For example, WiBatteryLife pairs BLECHART_BATTERYRATE with
     * BLESVC_SETTINGS.
     */
    public static final String BLECHART_IMEI = "0000fb02-0000-1000-8000-00805f9b34fb";
    
    public static final String BLECHART_DATETIME = "0000fb00-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_REMINDER = "0000fb01-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_ACCOUNT = "0000fb03-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SUPPORTLANGUAGE = "0000fb04-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_STANDBYTIME = "0000fb05-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_TIMEFORMAT = "0000fb07-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_RINGMODE = "0000fb08-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SENDWATCHIMG = "0000fb09-0000-1000-8000-00805f9b34fb";
    /**
     * Values must stay distinct, since callbacks identify a characteristic only by this string.
     */
    public static final String BLECHART_CURWATCHIMGID = "0000fb10-0000-1000-8000-00805f9b34fb";    
    
    /*  For Health */
    public static final String BLESVC_HEALTH = "0000bba1-0000-1000-8000-00805f9b34fb";
    /**
     * These health characteristics are paired with BLESVC_HEALTH only if their callers pass that
     * service with them.
     */
    public static final String BLECHART_CURPEDOINFO = "0000fb20-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_PEDOHISTORYINFO = "0000fb21-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_PEDOHISTORYCOUNT = "0000fb22-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_HEIGHTWEIGHT = "0000fb24-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_CURHEARTRATE = "0000fb30-0000-1000-8000-00805f9b34fb";
    
    public static final String BLECHART_AUTOSLEEPPERIOD = "0000fb40-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SLEEPMODE = "0000fb41-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_FULLINSLEEPTIME = "0000fb42-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SLEEPINFOCOUNT = "0000fb43-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SLEEPINFO = "0000fb44-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_SLEEPTARGET = "0000fb45-0000-1000-8000-00805f9b34fb";
    
    /* For weather */
    public static final String BLESVC_WEATHER = "0000bba2-0000-1000-8000-00805f9b34fb";
    /**
     * Weather characteristics follow the same rule: their caller chooses the service they are
     * paired with.
     */
    public static final String BLECHART_CITYNAME = "0000fb50-0000-1000-8000-00805f9b34fb";
    public static final String BLECHART_CITYWEATHERINFO = "0000fb51-0000-1000-8000-00805f9b34fb";
}
