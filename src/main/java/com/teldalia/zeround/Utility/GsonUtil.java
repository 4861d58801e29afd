/*
 * Wraps one shared Gson instance for conversion in both directions.
 */
package com.teldalia.zeround.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson conversions that give null instead of throwing on malformed text.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            // The TypeToken carries the full generic type, so generic results such as lists keep
            // their element type.
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
