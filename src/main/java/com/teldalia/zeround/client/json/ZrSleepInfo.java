/*
 * Sleep entry made of a mode string and a start_time string, with conversion to and from JSON
 * through LoganSquare.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@JsonObject
public class ZrSleepInfo {
	@JsonField
	public String mode;
	@JsonField
	public String start_time;
	
	@Override
	public String toString() {
		try {
			return LoganSquare.serialize(this);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
	
	public void setStartTime(final Date d) {
		// Formats in UTC with no zone suffix, so the epoch instant becomes 1970-01-01T00:00:00
		// whatever the device zone; a new formatter on each call means no SimpleDateFormat state
		// is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		start_time = sdf.format(d);
	}
	
	public static ZrSleepInfo parse(final String json) {
		try {
			return LoganSquare.parse(json,ZrSleepInfo.class);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
}
