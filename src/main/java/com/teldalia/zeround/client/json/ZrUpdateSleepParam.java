/*
 * Request body for a sleep update, carrying account, devicetype, imei and a list of ZrSleepInfo
 * entries.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class ZrUpdateSleepParam {
	@JsonField
	public String account;
	@JsonField
	public List<ZrSleepInfo> data;
	@JsonField
	public String devicetype;
	@JsonField
	public String imei;
	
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
	
	/**
	 * Malformed JSON and any other exception both return null, so a null result does not tell bad
	 * input apart from a non-object top level.
	 */
	public static ZrUpdateSleepParam parse(final String json) {
		try {
			return LoganSquare.parse(json,ZrUpdateSleepParam.class);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
	
}
