/*
 * Describes a network tuner at a fixed default address and port, plus client-side state for it.
 * TivizenHelper, one per device, holds USB and home mode flags and the Wi-Fi security settings. It
 * copies settings on the way in and on the way out, so callers never hold the stored instance.
 * WifiSecuritySettings pairs an encryption type with a password and maps the type to a localized
 * label. The static helpers probe or compare against the default address and port without needing
 * an instance.
 */
package com.britevan.eyetv.devices;

import android.content.Context;

import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.utils.NetworkUtils;

public class EyeTVDeviceTivizen extends EyeTVDeviceNetwork
{
	public static final String DEFAULT_IP = "192.168.16.30";
	public static final int DEFAULT_PORT = 9951;
	
	public TivizenHelper Tivizen = new TivizenHelper();

	public class TivizenHelper
	{
		public static final int BATTERY_MAX = 1000;
		
		private boolean mUsbMode = false;
		private boolean mHomeMode = false;
		private WifiSecuritySettings mWifiSecuritySettings;
		
		
		public boolean getUsbMode()
		{
			return mUsbMode;
		}
		
		public void setUsbMode(boolean value)
		{
			mUsbMode = value;
		}

		public boolean getHomeMode()
		{
			return mHomeMode;
		}

		public void setHomeMode(boolean value)
		{
			mHomeMode = value;
		}
		
		public void setWifiSecuritySettings(WifiSecuritySettings wifiSecuritySettings)
		{
			// The argument must be non-null, because deepCopy is called on it.
			mWifiSecuritySettings = wifiSecuritySettings.deepCopy();
		}
		
		public WifiSecuritySettings getWifiSecuritySettings()
		{
			if (mWifiSecuritySettings == null)
				return new WifiSecuritySettings(WifiSecuritySettings.TYPE_WPA2, "");
			
			return mWifiSecuritySettings.deepCopy();
		}
	}

	public static class WifiSecuritySettings
	{
		public static final int TYPE_NONE = 0;
		public static final int TYPE_WEP = 1;
		public static final int TYPE_WPA2 = 2;
		
		public int mType;
		public String mPassword;
		
		public WifiSecuritySettings(int type, String password)
		{
			mType = type;
			mPassword = new String(password);
		}
		
		public WifiSecuritySettings deepCopy()
		{
			return new WifiSecuritySettings(mType, mPassword);
		}
		
		public boolean isPasswordRequired()
		{
			// TYPE_NONE and any unknown type need no password.
			return (mType == TYPE_WEP || mType == TYPE_WPA2);
		}
		
		public String getTypeName(Context context)
		{
			switch(mType)
			{
				case TYPE_NONE:
					return context.getString(R.string.wifi_encryption_type_none);
				case TYPE_WEP:
					return context.getString(R.string.wifi_encryption_type_wep);
				case TYPE_WPA2:
					return context.getString(R.string.wifi_encryption_type_wpa2);
				default:
					// Unknown types get an empty label.
					return "";
			}
		}
	}
	
	public EyeTVDeviceTivizen(String device_name, String address, int port)
	{
		super(2, device_name, address, port, true);
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();
		
        if (null != mGenericDevice)
    		mGenericDevice.createTivizenDevice(mAddress, getDeviceName(), NetworkUtils.getIpAddressAsInt(mInetAddress), mPort);
	}

	public static boolean isBritevanPortOpen()
	{
		// Checks only the default address and port, whatever address an instance was built with.
		return NetworkUtils.isPortOpen(getDefaultAddress(), DEFAULT_PORT);
	}

	/**
	 * The fixed address, or the discovery address when that setting is set.
	 */
	public static String getDefaultAddress()
	{
		return fixedAddress(DEFAULT_IP);
	}

	public static boolean isBritevanPort(int port)
	{
		// Compares the port number only, not the address.
		return DEFAULT_PORT == port;
	}
}
