package com.britevan.eyetv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;
import com.evmero.util.FileUtil;

import java.io.File;

public class SystemUtils
{
	private static final String TAG = "SystemUtils";

	/**
	 * True when /proc/cpuinfo lists NEON (32-bit ARM) or Advanced SIMD (64-bit ARM).
	 */
	public static boolean isNeonSupported()
	{
		String cpuInfo = readFile("/proc/cpuinfo").toLowerCase();
		return cpuInfo.contains(" neon") || cpuInfo.contains(" asimd");
	}

	public static boolean isUsbOtgSupported()
	{
		Context context = EyeTVApp.getAppContext();
		return null != context && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Samsung Galaxy S4 models (GT-I95xx, SGH-I337/M919, SCH-I545, SPH-L720, SGH-I9505...) on
	 * Android 4.3/4.4, whose USB host stack fails to open devices.
	 */
	public static boolean isSamsungGalaxyS4WithUsbBug()
	{
		String model = Build.MODEL.toUpperCase();
		boolean s4 = model.startsWith("GT-I95") || model.startsWith("SGH-I337") || model.startsWith("SGH-M919")
				|| model.startsWith("SCH-I545") || model.startsWith("SPH-L720");
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && s4
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Highest clock of the first CPU in MHz, or 0 when it cannot be read.
	 */
	public static int getCPUSpeedMHz()
	{
		try
		{
			return Integer.parseInt(readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim()) / 1000;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static int getNumCPUCores()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	public static void printSystemInfo()
	{
		Log.i(TAG, getDeviceString(true));
	}

	/**
	 * "Manufacturer Model, Android x (API n)", with CPU details when detailed.
	 */
	public static String getDeviceString(boolean detailed)
	{
		String text = String.format("%s %s, Android %s (API %d)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		if (detailed)
		{
			text += String.format(", %s/%s, %d cores, %d MHz, NEON %s, USB host %s", Build.HARDWARE, Build.BOARD,
					getNumCPUCores(), getCPUSpeedMHz(), isNeonSupported() ? "yes" : "no", isUsbOtgSupported() ? "yes" : "no");
		}
		return text;
	}

	/**
	 * Label of the app that opens web links by default ("Browser" when none is set).
	 */
	public static String getDefaultBrowserName()
	{
		Context context = EyeTVApp.getAppContext();
		if (null != context)
		{
			PackageManager pm = context.getPackageManager();
			ResolveInfo info = pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
			if (null != info && null != info.activityInfo && !"android".equals(info.activityInfo.packageName))
			{
				return info.loadLabel(pm).toString();
			}
		}
		return "Browser";
	}

	private static String readFile(String path)
	{
		try
		{
			File file = new File(path);
			return file.canRead() ? FileUtil.getStringFromPath(path) : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
