/*
 * Per-entry record of calorie, distance and steps counts plus a timestamp string; toString and
 * parse go through LoganSquare and return null on failure instead of throwing.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ZrStetpInfoFromServer {
	@JsonField
	public int calorie;
	@JsonField
	public int distance;
	@JsonField
	public int steps;
	@JsonField
	public String timestamp;
	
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
	
	public static ZrStetpInfoFromServer parse(final String json) {
		try {
			return LoganSquare.parse(json,ZrStetpInfoFromServer.class);
		}catch (Exception e) {
		  return null;
		}finally {
			System.gc();
		}
	}
}
