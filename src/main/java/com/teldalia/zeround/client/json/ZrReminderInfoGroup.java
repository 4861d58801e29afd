/*
 * Plain reminder record with public fields that LoganSquare reads and writes through its mapper.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

/**
 * One reminder kept in ZrReminderListGroup.data. weekday is a bit mask (1 Mon ... 64 Sun, 0 for a
 * one-time reminder); the date goes to JSON in LoganSquare's default UTC form with milliseconds.
 */
@JsonObject
public class ZrReminderInfoGroup {

    @JsonField
    public boolean flag;

    @JsonField
    public int weekday;

    @JsonField
    public int repeatType;

    @JsonField
    public int reminderType;

    /**
     * Stays null when the object has no date key.
     */
    @JsonField
    public Date date;
}
