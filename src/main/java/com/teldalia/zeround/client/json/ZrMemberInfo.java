/*
 * Member profile whose public fields are read and written by the LoganSquare mapper above, with
 * string helpers that return null on any exception and call System.gc on every call. Most values
 * are held as text, so numbers such as step or calorie targets must be converted by the caller.
 */
package com.teldalia.zeround.client.json;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ZrMemberInfo {

    @JsonField
    public String actcoefficient;

    @JsonField
    public String birthday;

    @JsonField
    public String calorietarget;

    @JsonField
    public String city;

    @JsonField
    public String country;

    @JsonField
    public String displayname;

    @JsonField
    public String distancetarget;

    @JsonField
    public String email;

    /**
     * Primitive fields default to false or 0 when the key is absent and are always serialized, so
     * an explicit 0 cannot be told apart from a missing value.
     */
    @JsonField
    public boolean encrypted;

    @JsonField
    public String fburl;

    @JsonField
    public int gender;

    @JsonField
    public String givenname;

    @JsonField
    public float height;

    @JsonField
    public String heightunit;

    @JsonField
    public String lang;

    @JsonField
    public String password;

    @JsonField
    public String runninglen;

    @JsonField
    public String sleeptarget;

    @JsonField
    public String steptarget;

    @JsonField
    public String stridelen;

    @JsonField
    public String surname;

    /**
     * This and thumbnailfile differ only in letter case and map to two distinct JSON keys.
     */
    @JsonField
    public String thumbnailFile;

    @JsonField
    public String thumbnailfile;

    @JsonField
    public String twitterurl;

    @JsonField
    public String uid;

    @JsonField
    public String wechaturl;

    @JsonField
    public float weight;

    @JsonField
    public String weightunit;

    @JsonField
    public String zip;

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
     * Returns null for malformed text and for a top-level value that is not an object alike.
     */
    public static ZrMemberInfo parse(String jsonStr) {
        try {
            return LoganSquare.parse(jsonStr, ZrMemberInfo.class);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }
}
