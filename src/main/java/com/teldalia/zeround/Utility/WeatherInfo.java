/*
 * Plain holder for the current, highest and lowest temperature, with their unit and the weather
 * state, all public fields set directly.
 */
package com.teldalia.zeround.Utility;

import com.teldalia.apk.wible.WiDATATYPE;

import java.io.Serializable;

/**
 * Today's weather as sent to the watch; it travels in a Bundle, hence Serializable.
 */
public class WeatherInfo implements Serializable {
    public int curTemp;
    public int maxTemp;
    public int minTemp;
    public WiDATATYPE.TEMPTUREUNIT unit;
    public WiDATATYPE.WIWEATHERSTATE weatherState;
}
