/*
 * Reads app and device settings by string key through the native SysConfigNative.nativeGetProperty
 * lookup, with int and boolean helpers that turn parse or lookup failures into a caller-given
 * default. The key constants name the entries, and each typed getter is a one-line lookup of one
 * of them. The target SDK version is the one value read straight from the application's
 * ApplicationInfo, obtained through LySdk, so it works without the native store.
 */
package com.brirator.framework.utils;

import android.content.pm.ApplicationInfo;

import com.brirator.framework.LySdk;

 /**
   * 系统配置
  */
public class SysConfig {

	/**
	 * These three keys are not among the entries SysConfigNative.initProperties collects.
	 */
	public static final String SYSCONFIG_KEY_APPID = "appId";
	public static final String SYSCONFIG_KEY_PROJECTId = "projectId";
	public static final String SYSCONFIG_KEY_CHANNELID = "channelId";

	/**
	 * SysConfigNative.initProperties builds its map under these same strings, except for model and
	 * osVersion, which it does not set.
	 */
	public static final String SYSCONFIG_DEVICEID = "deviceId";
	public static final String SYSCONFIG_WIFIMAC = "wifiMac";
	public static final String SYSCONFIG_IMSI = "imsi";
	public static final String SYSCONFIG_IMEI = "imei";
	public static final String SYSCONFIG_MODEL = "model";
	public static final String SYSCONFIG_OSVersion = "osVersion";
	public static final String SYSCONFIG_PACKAGENAME = "packageName";
	public static final String SYSCONFIG_APPNAME = "appName";
	public static final String SYSCONFIG_VERSIONNAME = "versionName";
	public static final String SYSCONFIG_VERSIONCODE = "versionCode";


	public static String getProperty(String key) {
		return SysConfigNative.nativeGetProperty(key);
	}
	/**
	 * Integer.parseInt throws on null or non-numeric text, and the Throwable catch also covers a
	 * failing native lookup, so "42" gives 42 while a missing key or "abc" gives defaultValue.
	 */
	public static int getPropertyInt(String key, int defaultValue) {
		int value = defaultValue;
		try {
			value = Integer.parseInt(getProperty(key));
		} catch (Throwable e) {
		}
		return value;
	}
	/**
	 * Boolean.parseBoolean never throws and yields false for null or any text other than "true" in
	 * any case, so defaultValue comes back only when the lookup itself throws.
	 */
	public static boolean getPropertyBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = Boolean.parseBoolean(getProperty(key));
		} catch (Throwable e) {
		}
		return value;
	}
	/*是否调试*/
	public static boolean isDebug() {
		// A missing or non-numeric "debug" entry falls back to 0, which reads as false; only the
		// exact value 1 turns it on.
		return getPropertyInt("debug",0)==1;
	}
	/**是否开发设备*/
	public static boolean isDevelopmentDevice() {
		return getPropertyInt("developmentDevice",0)==1;
	}
	/**设备ID*/
	public static String getDeviceId(){
		return getProperty(SYSCONFIG_DEVICEID);
	}

	public static String getWifiMac(){
		return getProperty(SYSCONFIG_WIFIMAC);
	}
	/**IMEI号*/
	public static String getImei(){
		return getProperty(SYSCONFIG_IMEI);
	}
	/**IMSI号*/
	public static String getImsi(){
		return getProperty(SYSCONFIG_IMSI);
	}
	/**设备机型*/
	public static String getModel(){
		return getProperty(SYSCONFIG_MODEL);
	}
	/**安卓系统版本号*/
	public static String getOSVersion(){
		return getProperty(SYSCONFIG_OSVersion);
	}
	/**获取目标SDK版本*/
	public static int getTargetSdkVersion(){
		// This throws if LySdk has no application yet, because the chain is not null-checked.
		ApplicationInfo appInfo = LySdk.getInstance().getApplication().getApplicationInfo();
		return appInfo.targetSdkVersion;
	}
	/**获取包名*/
	public static String getPackageName(){
		return 	getProperty(SYSCONFIG_PACKAGENAME);
	}
	/**获取APK名字*/
	public static String getAppName(){
		return 	getProperty(SYSCONFIG_APPNAME);
	}
	/**获取APK 版本名*/
	public static String getVersionName(){
		return 	getProperty(SYSCONFIG_VERSIONNAME);
	}
	/**获取APK 版本号*/
	public static String getVersionCode(){
		return 	getProperty(SYSCONFIG_VERSIONCODE);
	}
	/**形成SDK提供的appId*/
	public static String getAppid(){
		return 	getProperty(SYSCONFIG_KEY_APPID);
	}
	/**形成SDK提供的projectId*/
	public static String getProjectId(){
		return 	getProperty(SYSCONFIG_KEY_PROJECTId);
	}
	/**形成SDK提供的channelID*/
	public static String getChannelId(){
		return 	getProperty(SYSCONFIG_KEY_CHANNELID);
	}
	public static String getMmid(){
		return "";
	}
	public static String getWritablePath() {
		return "";
	}
	/**获取expath */
	public static String  getExtPath() {
		return "";
	}
	public static int getNetState(){
		return 0;
	}
}
