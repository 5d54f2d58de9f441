/*
 * Builds display texts from a device's cached properties, using localized strings from the app
 * context, and logs a device's in-use state. Tuner names come from two parallel tables; battery
 * and sleep-timer texts read cached scalar properties and fall back to empty or "off" texts.
 */
package com.britevan.eyetv.utils;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyInUseInformation.InUseInformation;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGEnericDeviceTunerType;

/**
 * Texts for device properties shown in the device info and settings screens.
 */
public class DeviceUtils
{
	private static final String TAG = "DeviceUtils";

	/**
	 * Parallel to TUNER_TYPE_NAMES: entry i of one matches entry i of the other, so both arrays
	 * must change together and keep the same length.
	 */
	private static final tCEGEnericDeviceTunerType[] TUNER_TYPES = {
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBC, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeATSC,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeCMMB };
	private static final String[] TUNER_TYPE_NAMES = { "DVB-T", "DVB-S", "DVB-C", "ATSC", "ISDB-T", "CMMB" };

	/**
	 * The device's tuner types, e.g. "DVB-T, DVB-C".
	 */
	public static String propertyGetTunerTypesString(EyeTVDevice device)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < TUNER_TYPES.length; i++)
		{
			if (device.hasTunerType(TUNER_TYPES[i].swigValue()))
			{
				// The separator is added only once some text exists, so the first name has no
				// leading comma.
				text.append(text.length() > 0 ? ", " : "").append(TUNER_TYPE_NAMES[i]);
			}
		}
		return text.toString();
	}

	/**
	 * Battery level in percent (the level counts in steps of BatteryLevelResolution when the
	 * device gives one), with a note while charging; "" without a battery.
	 */
	public static String propertyGetBatteryLevelString(EyeTVDevice device)
	{
		if (!device.hasProperty(pglue.kCEGenericDevicePropertyBatteryLevel))
		{
			return "";
		}
		int level = device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevel);
		// A resolution of 0 means the device reports no resolution, and the raw level is then
		// taken as the percentage.
		int resolution = device.hasProperty(pglue.kCEGenericDevicePropertyBatteryLevelResolution)
				? device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevelResolution) : 0;
		// Integer division truncates: level 7 with resolution 10 gives 70, and level 1 with
		// resolution 3 gives 33.
		int percent = (resolution > 0) ? (level * 100 / resolution) : level;
		String text = percent + "%";
		// hasProperty is checked first, so the charging state is read only when the device has
		// that property.
		if (device.hasProperty(pglue.kCEGenericDevicePropertyChargingState)
				&& device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyChargingState) > 0)
		{
			text += " " + EyeTVApp.getAppContext().getString(R.string.device_battery_charging);
		}
		return text;
	}

	public static String propertyGetSleepTimerString(EyeTVDevice device)
	{
		// Reads the cached auto-shutdown timeout and formats it the same way as a single picker
		// entry.
		return propertyGetSleepTimerStringEntry(device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyAutoShutdownTimeout));
	}

	/**
	 * @param minutes sleep timer in minutes, 0 = off.
	 */
	public static String propertyGetSleepTimerStringEntry(int minutes)
	{
		// Zero and negative values both give the "off" text.
		if (minutes <= 0)
		{
			return EyeTVApp.getAppContext().getString(R.string.device_sleep_timer_off);
		}
		return EyeTVApp.getAppContext().getString(R.string.device_sleep_timer_minutes, minutes);
	}

	/**
	 * Logs who uses the device (current or previous state).
	 */
	public static void printUsageInformation(InUseInformation info, boolean current)
	{
		StringBuilder text = new StringBuilder(current ? "in use now: " : "in use before: ");
		text.append(info.getClientsCount()).append(" client(s), by us ").append(info.isDeviceInUseByUs());
		for (int i = 0; i < info.getClientsCount(); i++)
		{
			// Adds one entry per client index, from 0 to getClientsCount() - 1.
			text.append(String.format("; client %d in use %b (ours %b)", i, info.getClient(i).getInUse(), info.getClient(i).getInUseByUs()));
		}
		Log.i(TAG, text.toString());
	}
}
