package com.evmero.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

import com.britevan.eyetv.R;
import com.evmero.util.WIFIManageUtil;

/**
 * Stored facts about the Wi-Fi tuner box: its address, the mode it answered with, the Wi-Fi it
 * was found on and the login for uploads. The address starts at the setting
 * R.string.netstream_air_host until a scan finds the box.
 */
public class RouteSharedPrefrence {
	private static final String PREFS_NAME = "route";
	private static final String KEY_GATEWAY = "gateway_ip";
	private static final String KEY_ROUTE_MODE = "route_mode";
	private static final String KEY_RALINK_SSID = "ralink_ssid";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_PWD = "user_pwd";
	private static final String KEY_WIFI_VERSION = "wifi_version";

	/**
	 * Address (IPv4) of the box every request goes to.
	 */
	public static String HOST;

	private final SharedPreferences mPrefs;
	private final String mDefaultHost;

	private RouteSharedPrefrence(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mDefaultHost = context.getString(R.string.netstream_air_host);
	}

	public static RouteSharedPrefrence getRouteSharedPrefrence(Context context) {
		return new RouteSharedPrefrence(context);
	}

	public String getGateWapIp() {
		return mPrefs.getString(KEY_GATEWAY, mDefaultHost);
	}

	/**
	 * The address a scan found; the requests that follow go there.
	 */
	public void setGateWate(String ip) {
		mPrefs.edit().putString(KEY_GATEWAY, ip).commit();
		HOST = ip;
	}

	public void setRouteMode(String mode) {
		mPrefs.edit().putString(KEY_ROUTE_MODE, mode).commit();
	}

	public void setRalinkSSID(String ssid) {
		mPrefs.edit().putString(KEY_RALINK_SSID, ssid).commit();
		WIFIManageUtil.wifiNameString = ssid;
	}

	public String getUserName() {
		return mPrefs.getString(KEY_USER_NAME, null);
	}

	public void setUserName(String userName) {
		mPrefs.edit().putString(KEY_USER_NAME, userName).commit();
	}

	public String getUserPwd() {
		return mPrefs.getString(KEY_USER_PWD, null);
	}

	public void setUserPwd(String pwd) {
		mPrefs.edit().putString(KEY_USER_PWD, pwd).commit();
	}

	/**
	 * The box is the Wi-Fi version unless stored otherwise.
	 */
	public boolean isWifiVersion() {
		return mPrefs.getBoolean(KEY_WIFI_VERSION, true);
	}
}
