package com.evmero.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.evmero.nettv.route.WiFi;
import com.evmero.nettv.route.WifiAutoConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own Wi-Fi: the networks it sees and the one it is on.
 */
public class WIFIManageUtil {
	/**
	 * SSID of the Wi-Fi on which the box was last found (RouteSharedPrefrence.setRalinkSSID).
	 */
	public static String wifiNameString;

	private static WIFIManageUtil wifiManageUtil;
	private final Context mContext;
	private final WifiManager mWifiManager;

	private WIFIManageUtil(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WIFIManageUtil getWIFIManageUtilInstance(Context context) {
		if (wifiManageUtil == null) {
			wifiManageUtil = new WIFIManageUtil(context);
		}
		return wifiManageUtil;
	}

	/**
	 * Networks of the phone's last scan, each once, with security as the box writes it (WPA2PSK,
	 * WPAPSK, WEP, OPEN) and signal in percent.
	 */
	public ArrayList<WiFi> getWifiListByAndroid() {
		ArrayList<WiFi> list = new ArrayList<WiFi>();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null) {
			return list;
		}
		for (ScanResult result : results) {
			if (result.SSID == null || result.SSID.length() == 0 || contains(list, result.SSID)) {
				continue;
			}
			String caps = result.capabilities == null ? "" : result.capabilities;
			String security = caps.contains("WPA2") ? "WPA2PSK" : caps.contains("WPA") ? "WPAPSK" : caps.contains("WEP") ? "WEP" : "OPEN";
			WiFi wifi = new WiFi();
			wifi.setSsid(result.SSID);
			wifi.setSecurity(security);
			wifi.setSignal(String.valueOf(WifiManager.calculateSignalLevel(result.level, 101)));
			list.add(wifi);
		}
		return list;
	}

	private static boolean contains(ArrayList<WiFi> list, String ssid) {
		for (WiFi wifi : list) {
			if (wifi.getSsid().equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the phone is on the Wi-Fi named wifiName.
	 */
	public boolean isConsideWifiName(String wifiName) {
		if (wifiName == null) {
			return false;
		}
		android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
		return wifiName.equals(ssid);
	}
}
