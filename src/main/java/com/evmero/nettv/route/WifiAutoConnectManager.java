package com.evmero.nettv.route;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi the phone is connected to.
 */
public class WifiAutoConnectManager {
	/**
	 * SSID without quotes, or null when not connected.
	 */
	public static String getConnectWifiSsid(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		return info.getSSID().replace("\"", "");
	}
}
