/*
 * Contract for objects that fill themselves from a JSONObject and serialize back into one.
 */
package com.teldalia.zeround.weather;

import org.json.JSONObject;

public interface JSONPopulator {
	void populate(JSONObject data);
	JSONObject toJSON();
}
