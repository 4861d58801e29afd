/*
 * Holds the fields of a query response and converts the whole object to and from a JSON string
 * through LoganSquare.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class ZrQueryAllInfoExResponse {
	@JsonField
	public String account;
	@JsonField
	public String beginDate;
	@JsonField
	public int begin_date;
	@JsonField
	public String code;
	@JsonField
	public List<ZrStetpInfoFromServer> data;
	@JsonField
	public String description;
	@JsonField
	public String device_type;
	@JsonField
	public String endDate;
	@JsonField
	public int end_date;
	@JsonField
	public String imei;
	
	@Override
	public String toString() {
		// Any serialization failure is swallowed, so toString can return null.
		try {
			return LoganSquare.serialize(this);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
	
	/**
	 * Returns null both for malformed JSON and when the top-level value is not an object.
	 */
	public static ZrQueryAllInfoExResponse parse(final String json) {
		try {
			return LoganSquare.parse(json,ZrQueryAllInfoExResponse.class);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
	
}
