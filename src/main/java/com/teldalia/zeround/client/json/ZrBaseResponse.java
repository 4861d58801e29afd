/*
 * Minimal reply model whose static parse turns response text into an instance through LoganSquare.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The code and description every server reply carries. The description is read from the key
 * "description" into the field spelled desrciption.
 */
@JsonObject
public class ZrBaseResponse {

    /**
     * Callers compare this with string values such as "1", so it is kept as text.
     */
    @JsonField
    public String code;

    @JsonField(name = "description")
    public String desrciption;

    /**
     * Returns null, never throws, when the text cannot be parsed or is not a JSON object.
     */
    public static ZrBaseResponse parse(String jsonStr) {
        try {
            return LoganSquare.parse(jsonStr, ZrBaseResponse.class);
        } catch (Exception e) {
            return null;
        } finally {
            // System.gc runs after every parse, whether the parse returned an instance or null.
            System.gc();
        }
    }
}
