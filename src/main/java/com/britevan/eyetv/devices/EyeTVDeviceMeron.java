/*
 * Represents a Wi-Fi tuner reached at a fixed address and port, found by checking the SSID of the
 * joined network. CheckAndAddDevice builds one from the current BSSID and registers it globally.
 * The constructor records that MAC in settings and keeps it as a number for createMeronDevice.
 * After initializeGenericDevice creates the native device, a 20-second timer polls the
 * needs-restart property until releaseGenericDeviceBefore stops it.
 */
package com.britevan.eyetv.devices;

import android.util.Log;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.NetworkUtils;

public class EyeTVDeviceMeron extends EyeTVDeviceNetwork implements Timer.TimerCallback
{
	private static final String TAG = "EyeTVDeviceMeron";

	public static final String DEFAULT_IP = "192.168.1.1";
	public static final int DEFAULT_PORT = 5002;
	
	protected long mMacAddress;

	public EyeTVDeviceMeron(String device_name, String address, int port, String macAddress)
	{
		super(6, device_name, address, port, false);

		// add mac address to settings
		Settings.Meron.addMacAddress(macAddress);
		
		mMacAddress = NetworkUtils.getMacAddressAsLong(macAddress);
	}

	private Timer mCheckDeviceTimer = new Timer(this, 20 * 1000); // 20 seconds

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();
		
		// check which app package we're running as
		String packageName = ActivityUtils.getAppPackageName();
		// The reset flag passed to createMeronDevice is true only for these three package names;
		// every other build passes false.
		boolean reset = packageName.equals("com.britevan.eyetv.w") || packageName.equals("com.britevan.eyetv.keyio") || packageName.equals("com.britevan.eyetv.sianotv.imobile.dtvlink"); 
		
		if (null != mGenericDevice)
			mGenericDevice.createMeronDevice(mAddress, getDeviceName(), NetworkUtils.getIpAddressAsInt(mInetAddress), mPort, mMacAddress, reset);
		
		// Started after createMeronDevice and stopped in releaseGenericDeviceBefore, so polling
		// covers exactly the lifetime of the native device.
		mCheckDeviceTimer.startTimer();
	}
	
	@Override
	protected void releaseGenericDeviceBefore()
	{
		super.releaseGenericDeviceBefore();
		
		mCheckDeviceTimer.stopTimer();
	}
	
	public static void CheckAndAddDevice()
	{
		Log.i(TAG, "---CheckAndAddDevice--");
		
		// Both gates must pass, the feature flag and an SSID starting with the configured prefix;
		// otherwise no device is added.
		if (!Feature.Device.DetectMeron)
			return;
		
		String ssid = NetworkUtils.getSSID();
		Log.i(TAG, "---ssid--" + ssid);
		if (!NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, ssid))
			return;
		
		Log.i(TAG, "---checkSSIDStartsWith--" + ssid);
		
		// The access point's BSSID serves as the device's MAC address, and the address comes from
		// fixedAddress applied to the default IP.
		EyeTVDeviceMeron meron = 
				new EyeTVDeviceMeron(
						Feature.Wifi.DeviceName, 
						fixedAddress(DEFAULT_IP), 
						DEFAULT_PORT, 
						NetworkUtils.getBSSID());
		
		Globals.addDiscoveredDevice(meron, true, true, false);
	}
	
	@Override
	public boolean OnTimer(Timer timer)
	{
		// A value of 1 is only logged; nothing here restarts the device.
		long needsRestart = getCachedPropertyScalar(pglue.kCEGenericDevicePropertyNeedsRestart);
		if (1 == needsRestart)
			Log.e(TAG, "Device doesn't respond anymore, reset required");

		return true;
	}	
}
