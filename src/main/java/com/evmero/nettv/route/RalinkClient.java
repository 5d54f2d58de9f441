/*
 * Base for clients that drive a router over HTTP: subclasses implement the device operations
 * (version, info, reboot, erase, upgrades, Wi-Fi setup) and report back through mListener. The
 * constructor loads the gateway address and credentials from RouteSharedPrefrence, writes the
 * address into the static RouteSharedPrefrence.HOST and sets the global Wi-Fi config file path, so
 * each new instance overwrites those shared values. getAuthorization turns the current credentials
 * into a Base64 token.
 */
package com.evmero.nettv.route;

import android.content.Context;
import android.util.Base64;

import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.Globals;

import java.io.File;
import java.util.ArrayList;

public abstract class RalinkClient {
	protected static final String HEADER = "http://";

	public static final String  enterSplit= System.getProperty("line.separator","\n"); 
	/**
	 * Upgrade type codes: -1 none, 1 firmware only, 2 data only, 3 both; the two method codes
	 * below choose split (1) or single (0) data upgrade.
	 */
	public static final int noUpdate = -1;
	public static final int onlyUpdateFirmware = 1;
	public static final int onlyUpdateData = 2;
	public static final int updateDataAndFirmwar = 3;
	public static final int sepaUpdateDataMethod = 1;
	public static final int updateDataMethod = 0;
	public static final String TAG = Globals.TAG;
	protected RalinkClientListener mListener = null;
	protected Context mContext = null;
	
	/**
	 * Computed once when the class is first loaded, from whatever HOST holds then; assigning HOST
	 * in the constructor does not rebuild this string.
	 */
	public static String WEB_URL = String.format("%s%s", HEADER, RouteSharedPrefrence.HOST);
	public static String routeUpgradeType = "upgradeType";
	public static String routeUpgradeMethod = "dataUpgradeMethod";
	public static String getFirewareUpgradeFileName(){
		return "vixs_firmware_1.1.0-402r1_V1.update";
	}
	public static String getUpgradeDataFileName() {
		return "usbwifi.tar.bz2";
	}
	public static String getOneUpgradeDataFileName() {
		return "usbwifi1.tar.bz2";
	}
	public static String getTwoUpgradeDataFileName() {
		return "usbwifi2.tar.bz2";
	}
	public static String getRouteUpdateFileName() {
		return "routeUpdate";
	}
	
	public static String getRouteRestoreConfigFileName() {
		return "routeRestore";
	}
	RouteSharedPrefrence routeSharedPrefrence;
	public RalinkClient(Context context, RalinkClientListener listener) {
		mContext = context;
		mListener = listener;
		routeSharedPrefrence=RouteSharedPrefrence.getRouteSharedPrefrence(context);
		RouteSharedPrefrence.HOST=routeSharedPrefrence.getGateWapIp();
		USER_NAME=routeSharedPrefrence.getUserName();
		USER_PWD=routeSharedPrefrence.getUserPwd();
		// wifiConfigFileName is an instance field initializer, which Java runs before the
		// constructor body, so it is already set here; the result is the app's private files
		// directory plus "wificonf".
		Globals.opModeSaveFilePath=mContext.getFilesDir()+File.separator+wifiConfigFileName;
		Globals.debug(TAG, "HOST="+RouteSharedPrefrence.HOST+",USER_NAME="+USER_NAME+",USER_PWD=***"+",Globals.opModeSaveFilePath="+Globals.opModeSaveFilePath);
	}

	public abstract void getDeviceInfo();

	public abstract void getVersion();

	public abstract void reboot();

	public abstract void erase();

	public abstract void upgradeFirmware(Context mContext, String data, String name);

	public abstract void upgradeData(String data, Context mContext, String data1, String name);

	public abstract void getAirMode();

	public abstract void getSsidList();

	public abstract void wifiSetting(int opMode, boolean useDHCP, String ipAddr, boolean autoConnect, String ssidPasswd);

	protected ArrayList<WiFi> mWifiList;

	/**
	 * Replaces the user name read from preferences for this instance only; getAuthorization uses
	 * the new value from then on.
	 */
	public void setUser_name(String user_name) {
		this.USER_NAME = user_name;
	}

	public void setUser_pwd(String user_pwd) {
		this.USER_PWD = user_pwd;
	}

	public void setRalinkClientListener(RalinkClientListener l) {
		mListener = l;
	}
	
	String wifiConfigFileName="wificonf";  
	protected String  USER_NAME = "admin";
	protected String USER_PWD = "admin";
	/**
	 * Joins USER_NAME and USER_PWD with a colon and Base64-encodes the bytes; with the defaults,
	 * "admin:admin" (11 bytes) encodes to the 16 characters "YWRtaW46YWRtaW4=" once the break is
	 * cut.
	 */
	protected String getAuthorization() {
		String data =USER_NAME+":"+USER_PWD;
		String basics = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
		// drop the trailing line break added by Base64.DEFAULT
		return basics.substring(0, basics.length() - 1);
	}
}
