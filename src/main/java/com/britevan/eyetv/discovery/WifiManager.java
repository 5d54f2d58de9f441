package com.britevan.eyetv.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.utils.NetworkUtils;

import java.net.InetAddress;

/**
 * The Wi-Fi side of device discovery: holds a multicast lock (mDNS and SSDP need it) from
 * construction until release(), and gives the phone's Wi-Fi address and network data.
 */
public class WifiManager
{
	private static final String TAG = "discovery.WifiManager";

	private final android.net.wifi.WifiManager mWifiManager;
	private android.net.wifi.WifiManager.MulticastLock mMulticastLock = null;

	public WifiManager()
	{
		mWifiManager = (android.net.wifi.WifiManager)EyeTVApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (null != mWifiManager)
		{
			mMulticastLock = mWifiManager.createMulticastLock(TAG);
			mMulticastLock.setReferenceCounted(false);
			mMulticastLock.acquire();
		}
	}

	/**
	 * The phone's IPv4 address on Wi-Fi, or null when it has none.
	 */
	public InetAddress getIPAddress()
	{
		WifiInfo info = (null == mWifiManager) ? null : mWifiManager.getConnectionInfo();
		int ip = (null == info) ? 0 : info.getIpAddress();
		if (0 == ip)
		{
			return null;
		}
		byte[] bytes = { (byte)ip, (byte)(ip >> 8), (byte)(ip >> 16), (byte)(ip >> 24) };
		try
		{
			return InetAddress.getByAddress(bytes);
		}
		catch (Exception e)
		{
			Log.exception(TAG, e);
			return null;
		}
	}

	public String getSSID()
	{
		return NetworkUtils.getSSID();
	}

	public DhcpInfo getDhcpInfo()
	{
		return (null == mWifiManager) ? null : mWifiManager.getDhcpInfo();
	}

	public void release()
	{
		if (null != mMulticastLock && mMulticastLock.isHeld())
		{
			mMulticastLock.release();
		}
		mMulticastLock = null;
	}
}
