/*
 * Plain data holder that LoganSquare fills and writes by these exact field names.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One record in ZeQuerySleepInfoResponse.data: the sleep mode and its start as epoch milliseconds.
 */
@JsonObject
public class ZrSleepInfoFromServer {

    @JsonField
    public int mode;

    @JsonField
    public long start_time;
}
