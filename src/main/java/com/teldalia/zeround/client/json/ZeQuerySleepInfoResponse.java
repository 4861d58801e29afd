/*
 * Sleep-info query reply whose public fields are mapped by the LoganSquare mapper above, with
 * string conversion helpers that return null on any exception and call System.gc on every call.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class ZeQuerySleepInfoResponse {

    @JsonField
    public String account;

    @JsonField
    public long beginDate;

    @JsonField
    public long begin_date;

    @JsonField
    public String code;

    @JsonField
    public List<ZrSleepInfoFromServer> data;

    @JsonField
    public String description;

    @JsonField
    public String devicetype;

    @JsonField
    public long endDate;

    @JsonField
    public long end_date;

    @JsonField
    public String imei;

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
     * Returns null both for malformed text and for a top-level value that is not an object, so a
     * caller cannot tell these cases apart.
     */
    public static ZeQuerySleepInfoResponse parse(String jsonStr) {
        try {
            return LoganSquare.parse(jsonStr, ZeQuerySleepInfoResponse.class);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }
}
