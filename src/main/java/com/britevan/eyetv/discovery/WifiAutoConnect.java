package com.britevan.eyetv.discovery;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.util.List;

/**
 * Keeps the phone on the Wi-Fi access point of a device (SSID starting with
 * Feature.Wifi.SSIDPrefix) while auto-connect is on (Feature.Wifi.AutoConnect and
 * Settings.Global.WifiAutoConnectEnabled): a thread checks the connection and, when the phone is
 * on no device network, connects to one found in the scan results.
 */
public class WifiAutoConnect
{
	private static final String TAG = "WifiAutoConnect";
	private static final int CHECK_INTERVAL_MS = 5000;
	private static final int STOP_WAIT_MS = 2000;

	private Thread mThread = null;
	private volatile boolean mRunning = false;

	public synchronized void startDiscovery()
	{
		if (null != mThread || !isEnabled())
		{
			return;
		}
		mRunning = true;
		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (mRunning)
				{
					connectToDevice();
					if (ThreadUtils.sleep(CHECK_INTERVAL_MS))
					{
						break;
					}
				}
			}
		}, TAG);
		mThread.start();
	}

	/**
	 * @param disconnect        leave a device network the phone is on
	 * @param removeAndRestore  also forget the device networks, so the phone returns to its others
	 * @param wait              wait (up to 2 s) for the check thread to end
	 */
	public void stopDiscovery(boolean disconnect, boolean removeAndRestore, boolean wait)
	{
		Thread thread;
		synchronized (this)
		{
			thread = mThread;
			mThread = null;
			mRunning = false;
		}
		if (null != thread)
		{
			thread.interrupt();
			if (wait)
			{
				ThreadUtils.join(thread, STOP_WAIT_MS);
			}
		}
		WifiManager wifiManager = getSystemWifiManager();
		if (null == wifiManager)
		{
			return;
		}
		if (disconnect && NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, NetworkUtils.getSSID()))
		{
			Log.i(TAG, "leaving device network " + NetworkUtils.getSSID());
			wifiManager.disconnect();
		}
		if (removeAndRestore)
		{
			removeAllNetworksWithSSIDPrefix(wifiManager, Feature.Wifi.SSIDPrefix, "");
			wifiManager.reconnect();
		}
	}

	/**
	 * Logs whether the phone is on the given network and, if not while auto-connect runs, tries
	 * to connect at once.
	 */
	public void checkConnectionStatus(String ssid)
	{
		boolean connected = null != ssid && ssid.equals(NetworkUtils.getSSID());
		Log.i(TAG, "connected to '" + ssid + "': " + connected);
		if (!connected && mRunning)
		{
			connectToDevice();
		}
	}

	private static boolean isEnabled()
	{
		return Feature.Wifi.AutoConnect && Settings.Global.WifiAutoConnectEnabled.getValue()
				&& !Feature.Wifi.SSIDPrefix.isEmpty();
	}

	private static WifiManager getSystemWifiManager()
	{
		return (WifiManager)EyeTVApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private void connectToDevice()
	{
		if (!isEnabled() || NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, NetworkUtils.getSSID()))
		{
			return;
		}
		WifiManager wifiManager = getSystemWifiManager();
		List<ScanResult> scanResults = NetworkUtils.getWifiList();
		for (ScanResult result : scanResults)
		{
			if (NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, result.SSID))
			{
				Log.i(TAG, "connecting to device network " + result.SSID);
				removeAllNetworksWithSSIDPrefix(wifiManager, Feature.Wifi.SSIDPrefix, "");
				connectToSsid(wifiManager, scanResults, result.SSID, true);
				return;
			}
		}
		wifiManager.startScan();
	}

	/**
	 * Forgets every configured network whose SSID starts with the prefix, except the one named
	 * keepSsid.
	 */
	public static void removeAllNetworksWithSSIDPrefix(WifiManager wifiManager, String prefix, String keepSsid)
	{
		if (null == wifiManager || null == prefix || prefix.isEmpty())
		{
			return;
		}
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (null == networks)
		{
			return;
		}
		for (WifiConfiguration network : networks)
		{
			String ssid = stripQuotes(network.SSID);
			if (null != ssid && ssid.startsWith(prefix) && !ssid.equals(keepSsid))
			{
				Log.i(TAG, "removing network " + ssid);
				wifiManager.removeNetwork(network.networkId);
			}
		}
	}

	/**
	 * Adds the network of the given SSID from the scan results (open, or WEP with
	 * Feature.Wifi.WEPPassword) and enables it.
	 * @param disableOthers connect to this network only
	 * @return the network id, or -1 when the SSID is not in the scan results or could not be added
	 */
	public static int connectToSsid(WifiManager wifiManager, List<ScanResult> scanResults, String ssid, boolean disableOthers)
	{
		if (null == wifiManager || null == scanResults || null == ssid)
		{
			return -1;
		}
		for (ScanResult result : scanResults)
		{
			if (!ssid.equals(stripQuotes(result.SSID)))
			{
				continue;
			}
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if (null != result.capabilities && result.capabilities.contains("WEP"))
			{
				config.wepKeys[0] = "\"" + Feature.Wifi.WEPPassword + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			}
			int networkId = wifiManager.addNetwork(config);
			if (-1 == networkId || !wifiManager.enableNetwork(networkId, disableOthers))
			{
				return -1;
			}
			wifiManager.reconnect();
			return networkId;
		}
		return -1;
	}

	private static String stripQuotes(String ssid)
	{
		if (null != ssid && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
