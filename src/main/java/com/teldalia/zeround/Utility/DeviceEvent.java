/*
 * Mutable holder for one device event's payload; the constructor zeroes the numbers, sets strData
 * to an empty string and the object fields to null, and sleepmode stays null.
 */
package com.teldalia.zeround.Utility;

import com.teldalia.apk.wible.WiDATATYPE;

import java.util.Date;

public class DeviceEvent {

	public int id;
	public WiDATATYPE.SLEEPMODE sleepmode;
	public String strData;
	public int intData;
	public WeatherInfo weatherInfo;
	public Date date1;
	public Date date2;
	public float fHeight;
	public float fWeight;
	
	public DeviceEvent() {
		super();
		id = 0;
		strData = "";
		intData = 0;
		weatherInfo = null;
		date1 = null;
		date2 = null;
		fHeight = 0;
		fWeight = 0;
	}
	
}
