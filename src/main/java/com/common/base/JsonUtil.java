/*
 * Parses JSON object text and gives null instead of throwing, so callers test for null rather than
 * catch JSONException.
 */
package com.common.base;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Returns null for null or malformed text.
     */
    public static JSONObject parse(final String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException ex) {
            return null;
        }
    }
}
