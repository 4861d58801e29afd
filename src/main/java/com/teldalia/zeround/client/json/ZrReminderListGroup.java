/*
 * Wraps the reminder list so LoganSquare's mapper for this class can write it as JSON text and
 * read it back. Both directions catch every exception and return null instead, and both call
 * System.gc in a finally block whether or not the call worked.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The reminder list kept in preferences and posted to DeviceService; toString gives the JSON that
 * parse reads back.
 */
@JsonObject
public class ZrReminderListGroup {

    /**
     * Stays null after parse when the text has no data key, so readers must check it before use.
     */
    @JsonField
    public List<ZrReminderInfoGroup> data;

    /**
     * Returns null instead of throwing when serialization fails.
     */
    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }

    /**
     * Returns null, never throws, for empty text, unparsable text or a top level that is not an
     * object.
     */
    public static ZrReminderListGroup parse(String jsonStr) {
        try {
            return LoganSquare.parse(jsonStr, ZrReminderListGroup.class);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }
}
