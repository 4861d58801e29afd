/*
 * String constants used as keys when event data is passed around; each value equals its constant's
 * name, so the keys stay distinct.
 */
package com.teldalia.zeround.Utility;

public class EventKey {

	public final static String KEY_TYPE	=	"KEY_TYPE";
	public final static String KEY_DATA	=	"KEY_DATA";
	public final static String KEY_START	=	"KEY_START";
	public final static String KEY_END	=	"KEY_END";
	public final static String KEY_HEIGHT	=	"KEY_HEIGHT";
	public final static String KEY_WEIGHT	=	"KEY_WEIGHT";
	
	public final static String KEY_MODE	=	"KEY_MODE";
	
	public final static String KEY_ID	=	"KEY_ID";
	
	public final static String KEY_EMAIL	=	"KEY_EMAIL";
	public final static String KEY_PASSWORD	=	"KEY_PASSWORD";
	
	/**
	 * The SOCAIL spelling is in both the names and the values, so callers should use these
	 * constants instead of typing the strings.
	 */
	public final static String KEY_SOCAIL_TYPE	=	"KEY_SOCAIL_TYPE";
	public final static String KEY_SOCAIL_USER_ID	=	"KEY_SOCAIL_USER_ID";
	public final static String KEY_SOCAIL_USER_USERNAME	=	"KEY_SOCAIL_USER_USERNAME";
	public final static String KEY_SOCAIL_USER_BIRTHDAY	=	"KEY_SOCAIL_USER_BIRTHDAY";
	public final static String KEY_SOCAIL_USER_GENDER	=	"KEY_SOCAIL_USER_GENDER";
}
