/*
 * Carries one message through the event bus: an integer id naming what happened, plus any payload,
 * all kept in one Android Bundle. Senders build it with an id, add values with the typed put
 * methods and hand it to EventBusManager.postMsgEvent. Subscribers read getMessageId to pick the
 * case, then fetch values with the matching typed getter and the same key. A value read under the
 * wrong key or type comes back as the default or null.
 */
package com.teldalia.zeround.evenbus;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageEvent {
	/**
	 * Zero is also what getMessageId yields once the id entry has been replaced by a non-int
	 * value, so the two cases read the same.
	 */
	public static final int MSG_ID_ERROR = 0x0000;
	//公用
	public static final int MSG_ID_STEP_TARGET = 200;	//步数达标
	public static final int MSG_ID_DISTANCE_TARGET = 201;//距离达标
	public static final int MSG_ID_CALORIES_TARGET = 202;//卡路里达标
	public static final int MSG_ID_SLEEP_TARGET = 203;//睡眠达标

	//蓝牙Mesage
	public static final int MSG_ID_DEV_SCAN = 300;		 //扫描蓝牙设备
	public static final int MSG_ID_DEV_CONNECT = 301;    //连接
	public static final int MSG_ID_DEV_CONNECTED  = 302; //连接成功
	public static final int MSG_ID_DEV_CONNECT_FAIL = 303; //连接失败
	public static final int MSG_ID_DEV_DISCONNECT = 304;//连接断开
	public static final int MSG_ID_DEV_LOST_CONNECT = 305; //连接丢失
	public static final int MSG_ID_DEV_RECONNECT = 306; //重连连接
	public static final int MSG_ID_DEV_LOST_CONNECT_SUCCESS = 307; //丢失后重连连接成功

	//BLE命令消息
	public static final int MSG_ID_SET_DATE_TIME = 1001;   //设置时间
	public static final int MSG_ID_GET_DATE_TIME = 1002;   //获取日期时间

	public static final int MSG_ID_GET_ACCOUNT = 1009;	   //获取注册的账号信息
	public static final int MSG_ID_SET_ACCOUNT = 1008;	   //设置账号信息
	//设置天气信息
	public static final int MSG_ID_SET_WEATHER_INFO = 1005;
	//获取天气信息
	public static final int MSG_ID_GET_WEATHER_INFO = 1006;
	public static final int MSG_ID_GET_CITY_NAME = 1004;
	public static final int MSG_ID_SET_CITY_NAME = 1003;
	
	//下载成功
	public static final int MSG_ID_DOWNLOAD_SUCCESS = 1045;
	//获取历史睡眠数量
	public static final int MSG_ID_GET_SLEEP_HISTORY_COUNT = 1010;
	//获取睡眠历史记录
	public static final int MSG_ID_GET_SLEEP_HISTORY = 1011;
	//重置历史睡眠记录
	public static final int MSG_ID_RESET_SLEEP_HISTORY = 1012;

	//获取设备电量
	public static final int MSG_ID_GET_BATTERY = 1027;
	//成功获取设备电量
	public static final int MSG_ID_GET_BATTERY_SUCCESS = 1028;

	//显示 对话框
	public static final int MSG_ID_DIALOG_SHOW  = 1059;

	//设置日期时间成功
	public static final int MSG_ID_SET_DATE_TIME_SUCCESS = 1038;
	//获取日期时间成功
	public static final int MSG_ID_GET_DATE_TIME_SUCCESS = 1032;
	//设置日期时间失败
	public static final int MSG_ID_SET_DATE_TIME_FAIL = 1039;
	//获取日期时间失败
	public static final int MSG_ID_GET_DATE_TIME_FAIL = 1033;
	//设置watch资料成功
	public static final int MSG_ID_SET_WATCH_SUCCESS = 1029;

	//设置watch资料失败
	public static final int MSG_ID_SET_WATCH_FAIL = 1030;
	//设置watch铃声model
	public static final int MSG_ID_SET_RING_MODE = 1031;
	//设置天气信息成功
	public static final int MSG_ID_SET_WEATHER_SUCCESS = 1036;
	//设置天气信息失败
	public static final int MSG_ID_SET_WEATHER_FAIL = 1037;
	//设置 城市 成功
	public static final int MSG_ID_SET_CITY_NAME_SUCCESS = 1034;
	//设置 城市 失败
	public static final int MSG_ID_SET_CITY_NAME_FAIL = 1035;
	//目标
	public static final int MSG_ID_GOAL = 1046;

	//获取当前运动数据
	public static final int MSG_ID_GET_CURRENT_PEDO_INFO = 1019;
	//获取身高体重模式
	public static final int MSG_ID_GET_HEIGHT_WEIGHT_MODE = 1018;
	//获取历史运动记录条放数
	public static final int MSG_ID_GET_PEDO_HISTORY_COUNT_INFO = 1020;
	//获取历史运动数据
	public static final int MSG_ID_GET_PEDO_HISTORY_INFO = 1021;
	//重置历史运动数据
	public static final int MSG_ID_RESET_PEDO_HISTORY_COUNT_INFO = 1022;

	//发送图片
	public static final int MSG_ID_SEND_IMAGE = 1024;
	//获取支持的语言
	public static final int MSG_ID_GET_SUPPORT_LANGUAGE = 1023;

	//设置提醒
	public static final int MSG_ID_SET_REMINDER = 1026;
	//获取ID
	public static final int MSG_ID_GET_ID = 1025;
	//获取ID成功
	public static final int MSG_ID_GET_ID_SUCCESS = 1050;
	//获取ID失败
	public static final int MSG_ID_GET_ID_FAIL = 1051;

	//清除提醒
	public static final int MSG_ID_CLEAR_REMINDER = 1052;
	//清除提醒成功
	public static final int MSG_ID_CLEAR_REMINDER_SUCCESS = 1053;
	//设置 天气城市 信息 成功
	public static final int MSG_ID_SET_WEATHER_CITY_SUCCESS = 1054;
	//设置 天气城市 信息 失败
	public static final int MSG_ID_SET_WEATHER_CITY_FAIL = 1055;

	//获取是否有新版本
	public static final int MSG_ID_GET_UPDATE_FIRMWARE = 1056;
	//获取是最新版本
	public static final int MSG_ID_NO_UPDATE_FIRMWARE = 1057;
	//获取睡眠历史成功，Sleep history
	public static final int MSG_ID_GET_SLEEP_HISTORY_SUCCESS = 1058;


	//获取睡眠模式
	public static final int MSG_ID_GET_SLEEP_MODE = 1016;
	//设置睡眠模式
	public static final int MSG_ID_SET_SLEEP_MODE = 1015;
	//设置睡眠自动时间
	public static final int MSG_ID_SET_SLEEP_AUTO_TIME = 1013;
	//获取睡眠自动时间
	public static final int MSG_ID_GET_SLEEP_AUTO_TIME = 1014;

	//获取历史周期
	public static final int MSG_ID_GET_HISTORY_CYCLE = 1042;
	//获取铃声模式
	public static final int MSG_ID_GET_RING_MODE = 1047;
	//获取铃声模式成功
	public static final int MSG_ID_GET_RING_MODE_SUCCESS = 1048;
	//获取铃声模式失败
	public static final int MSG_ID_GET_RING_MODE_FAIL = 1049;



	//获取当前运动数据成功
	public static final int MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS = 1040;
	////获取当前运动数据失败
	public static final int MSG_ID_GET_CURRENT_PEDO_INFO_FAIL = 1041;
	////获取IMEI信息成功
	public static final int MSG_ID_GET_IMEI_SUCCESS = 1043;
	////获取IMEI信息失败
	public static final int MSG_ID_GET_IMEI_FAIL = 1044;

	/**
	 * Holds the id under the key EVENT_MSG_ID alongside every payload value, so payload keys share
	 * one namespace with it, and putting anything under EVENT_MSG_ID replaces the id.
	 */
	private Bundle m_data;
	
	public MessageEvent(int EventMsgId)
	{
		m_data = new Bundle();
		// The id is written only here, so each new event starts with exactly one entry, and
		// getMessageId relies on it staying an int.
		m_data.putInt("EVENT_MSG_ID", EventMsgId);
	}

	public int getMessageId()
	{
		// Reads with Bundle's default of 0, which equals MSG_ID_ERROR; for example, after
		// putString("EVENT_MSG_ID", "x") this returns 0 instead of the constructor's id.
		return m_data.getInt("EVENT_MSG_ID");
	}

	public void putString(String key, String value)
	{
		m_data.putString(key, value);
	}

	public String getString(String key, String defaultVal)
	{
		return m_data.getString(key, defaultVal);
	}

	public  void putInt(String key, int value)
	{
		m_data.putInt(key, value);
	}

	public int getInt(String key, int defaultVal)
	{
		// Bundle does not convert between types: after putLong("n", 5L), getInt("n", -1) returns
		// -1, not 5, so each key must be read with the type it was put with.
		return m_data.getInt(key, defaultVal);
	}

	public  void putStringArrayList(String key, ArrayList<String> value)
	{
		m_data.putStringArrayList(key, value);
	}

	public ArrayList<String> getStringArrayList(String key)
	{
		// Unlike the scalar getters this takes no default and returns null when the key is
		// missing, as the other array and list getters below also do, so check for null before
		// iterating.
		return m_data.getStringArrayList(key);
	}

	public  void putLong(String key, long value)
	{
		m_data.putLong(key, value);
	}

	public long getLong(String key, long defaultVal)
	{
		return m_data.getLong(key, defaultVal);
	}

	public  void putLongArray(String key, long[] value)
	{
		m_data.putLongArray(key, value);
	}
	
	/**
	 * Returns the array saved under key by putLongArray, or null if there is none.
	 */
	public long[] getLongArray(String key)
	{
		return m_data.getLongArray(key);
	}

	public  void putBoolean(String key, boolean value)
	{
		m_data.putBoolean(key, value);
	}

	public boolean getBoolean(String key, boolean defaultVal)
	{
		// A flag that was never put reads as defaultVal, so the caller's default decides how an
		// unset flag is treated.
		return m_data.getBoolean(key, defaultVal);
	}

	public void putBooleanArray(String key, boolean[] value)
	{
		m_data.putBooleanArray(key, value);
	}
	
	public boolean[] getBooleanArray(String key)
	{
		return m_data.getBooleanArray(key);
	}

	public void putByte(String key, byte value)
	{
		m_data.putByte(key, value);
	}
	
	public byte getByte(String key, byte defaultVal)
	{
		return m_data.getByte(key,defaultVal);
	}

	public void putByteArray(String key, byte[] value)
	{
		m_data.putByteArray(key, value);
	}
	
	public byte[] getByteArray(String key)
	{
		return m_data.getByteArray(key);
	}
	
	public void putChar(String key, char value)
	{
		m_data.putChar(key,value);
	}
	
	public char getChar(String key,char defaultVal)
	{
		return m_data.getChar(key, defaultVal);
	}
	
	public void putCharArray(String key, char[] value)
	{
		m_data.putCharArray(key, value);
	}
	
	public char[] getCharArray(String key)
	{
		return m_data.getCharArray(key);
	}

	public void putCharSequence(String key, CharSequence value)
	{
		m_data.putCharSequence(key, value);
	}
	
	public CharSequence getCharSequence(String key,CharSequence defaultVal)
	{
		// A value put with putString is a CharSequence and so reads back here too; the reverse
		// works only when the stored sequence is actually a String.
		return m_data.getCharSequence(key,defaultVal);
	}
	
	public void putCharSequenceArray(String key, CharSequence[] value)
	{
		m_data.putCharSequenceArray(key, value);
	}
	
	public CharSequence[] getCharSequenceArray(String key)
	{
		return m_data.getCharSequenceArray(key);
	}
	
	public void putCharSequenceArrayList(String key, ArrayList<CharSequence> value) 
	{
		m_data.putCharSequenceArrayList(key, value);
	}
	
	public ArrayList<CharSequence> getCharSequenceArrayList(String key)
	{
		return m_data.getCharSequenceArrayList(key);
	}

	public void putDouble(String key, double value)
	{
		m_data.putDouble(key, value);
	}
	
	public double getDouble(String key,double defaultVal)
	{
		return m_data.getDouble(key, defaultVal);
	}
	
	public void putDoubleArray(String key, double[] value)
	{
		m_data.putDoubleArray(key, value);
	}
	
	public double[] getDoubleArray(String key)
	{
		return m_data.getDoubleArray(key);
	}
	
	public void putFloat(String key, float value)
	{
		m_data.putFloat(key, value);
	}
	
	public float getFloat(String key,float defaultVal)
	{
		return m_data.getFloat(key, defaultVal);
	}
	
	public void putFloatArray(String key, float[] value)
	{
		m_data.putFloatArray(key, value);
	}
	
	public float[] getFloatArray(String key)
	{
		return m_data.getFloatArray(key);
	}
	
	public  void putParcelable(String name, Parcelable value)
	{
		m_data.putParcelable(name, value);
	}
	
	public <T extends Parcelable>T getParcelable(String name)
	{
		// T is inferred from the caller's assignment and the cast is unchecked, so a key holding a
		// different Parcelable type throws ClassCastException at the caller, not here.
		return m_data.getParcelable(name);
	}

	public void putSerializable(String name, Serializable value) {  
		m_data.putSerializable(name,value);  
	}
	
	public Serializable getSerializable(String name){
		// Returns null when the key is missing or holds a non-Serializable value; the caller must
		// cast the result to the concrete type it put.
		return m_data.getSerializable(name);
	}
	
	public <T extends Parcelable> void putParcelableArray(String name,ArrayList<T> value)
	{
		// Stores the list through putParcelableArrayList, so it reads back through
		// getParcelableArray below as a list, not as an array.
		m_data.putParcelableArrayList(name, value);
	}
	
	public <T extends Parcelable> ArrayList<T> getParcelableArray(String name)
	{
		// Same unchecked inference as getParcelable: element types are checked only when an
		// element is used as T.
		return m_data.getParcelableArrayList(name);
	}
}
