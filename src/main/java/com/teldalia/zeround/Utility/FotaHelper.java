/*
 * Collects properties of the connected wearable into a string map. genDevInfo clears the map and
 * asks the wearable library's WearableManager for device info, and the listener callback fills the
 * map through setCustomDevInfo. The map is filled only when that callback runs, so reading it
 * before then gives an empty map.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;

import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.DeviceInfoListener;
import com.mediatek.wearable.WearableManager;

import java.util.HashMap;

public class FotaHelper {

	private HashMap<String,String> customDevInfo;
	private Context ctx;
	
	public FotaHelper(Context ctx) {
		this.ctx = ctx;
		customDevInfo = new HashMap<String,String>();
	}
	
	/**
	 * Returns the live map itself, so a later genDevInfo call clears and refills the map callers
	 * already hold.
	 */
	public HashMap<String, String> getCustomDevInfo() {
		return customDevInfo;
	}
	
	public void genDevInfo() {
		customDevInfo.clear();
		WearableManager wm = WearableManager.getInstance();
		if(null != wm) {
			wm.getDeviceInfo(new DeviceInfoListener() {
				@Override
				public void notifyDeviceInfo(DeviceInfo deviceInfo) {
					if(null != deviceInfo) {
						setCustomDevInfo("supportGPS", deviceInfo.isSupportGPS());
						setCustomDevInfo("supportGSM", deviceInfo.isSupportGSM());
						setCustomDevInfo("version", deviceInfo.getVersion());
						setCustomDevInfo("TemperatureSensor", deviceInfo.getTemperatureSensor());
						setCustomDevInfo("model", deviceInfo.getModel());
						setCustomDevInfo("maxMemory", deviceInfo.getMaxMemory());
						setCustomDevInfo("magneticSensor", deviceInfo.getMagneticSensor());
						setCustomDevInfo("lcdHeight", deviceInfo.getLcdHeight());
						setCustomDevInfo("lcdWidth", deviceInfo.getLcdWidth());
						setCustomDevInfo("HumiditySensor", deviceInfo.getHumiditySensor());
						setCustomDevInfo("HRSensor", deviceInfo.getHRSensor());
						setCustomDevInfo("GyroSensor", deviceInfo.getGyroSensor());
						setCustomDevInfo("GSensor", deviceInfo.getGSensor());
						setCustomDevInfo("brand", deviceInfo.getBrand());
					}
				}
			});
		}
	}
	
	/**
	 * Non-string values go through String.valueOf, so true becomes "true" and 240 becomes "240";
	 * null and empty values are skipped, which leaves their keys absent rather than blank.
	 */
	private void setCustomDevInfo(String key, Object val) {
		String newVal = null;
		if(val instanceof String) {
			newVal = (String)val;
		} else {
			if(null != val) {
				newVal = String.valueOf(val);
			}
		}
		if(null != newVal && !newVal.isEmpty()) {
			customDevInfo.put(key, newVal);
		}
	}
}
