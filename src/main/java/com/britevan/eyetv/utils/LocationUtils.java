package com.britevan.eyetv.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class LocationUtils
{
	/**
	 * True when location services may use Wi-Fi scans: the network location provider is on, or
	 * Wi-Fi scanning stays available while Wi-Fi is off. Such scans disturb the streaming.
	 */
	public static boolean isWifiLocationServiceEnabled(Activity activity)
	{
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		if (null != locationManager && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			return true;
		}
		WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return null != wifiManager && wifiManager.isScanAlwaysAvailable();
	}
}
