package com.evmero.nettv.route.searchdevice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.britevan.eyetv.EyeTVApp;

import java.util.Locale;

/**
 * The phone's address on its Wi-Fi, whose /24 the box scan sweeps.
 */
public class NetworkConnManager {
	/**
	 * Dotted IPv4, or null when the Wi-Fi has no address.
	 */
	public static String getLocalIpAddress() {
		Context context = EyeTVApp.getAppContext();
		WifiManager wifiManager = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}
}
