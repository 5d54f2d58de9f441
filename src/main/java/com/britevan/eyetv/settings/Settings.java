package com.britevan.eyetv.settings;

import com.britevan.eyetv.Log;
import com.britevan.eyetv.settings.SettingsProperties.PropertiesCategory;
import com.britevan.eyetv.settings.SettingsProperties.PropertiesCategoryChannels;
import com.britevan.eyetv.settings.SettingsProperties.PropertyBool;
import com.britevan.eyetv.settings.SettingsProperties.PropertyBoolArray;
import com.britevan.eyetv.settings.SettingsProperties.PropertyChannelList;
import com.britevan.eyetv.settings.SettingsProperties.PropertyEyeTVDevice;
import com.britevan.eyetv.settings.SettingsProperties.PropertyInt;
import com.britevan.eyetv.settings.SettingsProperties.PropertyIntArray;
import com.britevan.eyetv.settings.SettingsProperties.PropertyLong;
import com.britevan.eyetv.settings.SettingsProperties.PropertyString;
import com.britevan.eyetv.settings.SettingsProperties.PropertyStringVector;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's settings. Each category is stored in its own JSON file, rewritten on every change of
 * one of its properties (channel lists only on Channels.save()).
 */
public class Settings
{
	private static final String TAG = "Settings";

	/** Number of channel lists: one per DiSEqC position. */
	public static final int CHANNEL_LIST_COUNT = 4;

	public static class Global
	{
		private static final PropertiesCategory mCategory = new PropertiesCategory("settings_global.json");

		public static final PropertyInt LastSelectedCategory = new PropertyInt(mCategory, "last-selected-category", 1);
		public static final PropertyString LastSelectedCountry = new PropertyString(mCategory, "last-selected-country", defaultCountry());
		public static final PropertyBool ParentalControlEnabled = new PropertyBool(mCategory, "parental-control-enabled", false);
		public static final PropertyString ParentalControlPasscode = new PropertyString(mCategory, "parental-control-passcode", "");
		public static final PropertyInt ParentalControlRatingAge = new PropertyInt(mCategory, "parental-control-rating-age", 0);
		public static final PropertyInt RecordingsSortOrder = new PropertyInt(mCategory, "recordings-sort-order", 0);
		public static final PropertyInt DiseqcPositions = new PropertyInt(mCategory, "diseqc-positions", 1);
		public static final PropertyIntArray SatellitePositions = new PropertyIntArray(mCategory, "satellite-positions", 0, CHANNEL_LIST_COUNT);
		public static final PropertyBoolArray ScanSatellites = new PropertyBoolArray(mCategory, "scan-satellites", false, CHANNEL_LIST_COUNT);
		public static final PropertyBoolArray ShowAlert = new PropertyBoolArray(mCategory, "show-alert", true, 1);
		public static final PropertyInt TranscodingProfile = new PropertyInt(mCategory, "transcoding-profile", 0);
		public static final PropertyBool WifiAutoConnectEnabled = new PropertyBool(mCategory, "wifi-auto-connect-enabled", true);

		static
		{
			// Defaults per DiSEqC position (loadFromJson sets them without saving): Astra 19.2E,
			// Hot Bird 13E, Astra 28.2E and Astra 23.5E, of which only the first is scanned.
			try
			{
				JSONObject defaults = new JSONObject("{\"satellite-positions\":[192,130,282,235],\"scan-satellites\":[true,false,false,false]}");
				SatellitePositions.loadFromJson(defaults);
				ScanSatellites.loadFromJson(defaults);
			}
			catch (Exception e)
			{
				Log.exception(TAG, e);
			}
		}

		private static String defaultCountry()
		{
			String country = Locale.getDefault().getCountry();
			return (2 == country.length()) ? country : "DE";
		}

		static void load()
		{
			mCategory.load();
		}
	}

	public static class Advanced
	{
		private static final PropertiesCategory mCategory = new PropertiesCategory("settings_advanced.json");

		/** 0 off; Config.ADVANCED_SETTINGS_ENABLED on. */
		public static final PropertyInt Enabled = new PropertyInt(mCategory, "enabled", 0);
		public static final PropertyBool Ui_UseIOSUI = new PropertyBool(mCategory, "ui-use-ios-ui", false);
		public static final PropertyBool Ui_ForceFullscreen = new PropertyBool(mCategory, "ui-force-fullscreen", false);
		public static final PropertyBool Ui_FastScrollEnabled = new PropertyBool(mCategory, "ui-fast-scroll-enabled", true);
		public static final PropertyBool Ui_UseLightFont = new PropertyBool(mCategory, "ui-use-light-font", false);
		public static final PropertyInt Ui_Theme = new PropertyInt(mCategory, "ui-theme", 0);
		public static final PropertyBool Channels_ForceLocalList = new PropertyBool(mCategory, "channels-force-local-list", false);

		static void load()
		{
			mCategory.load();
		}
	}

	public static class Channels
	{
		// Holds only channel lists: PropertiesCategoryChannels casts every property to one.
		private static final PropertiesCategoryChannels mCategory = new PropertiesCategoryChannels("settings_channels_v2.json");

		public static final PropertyChannelList[] ChannelList = new PropertyChannelList[CHANNEL_LIST_COUNT];

		static
		{
			for (int i = 0; i < ChannelList.length; i++)
			{
				ChannelList[i] = new PropertyChannelList(mCategory, "saved-channels-" + (i + 1));
			}
		}

		public static void save()
		{
			mCategory.save();
		}

		static void load()
		{
			mCategory.load();
		}
	}

	public static class Device
	{
		private static final PropertiesCategory mCategory = new PropertiesCategory("settings_device.json");

		public static final PropertyEyeTVDevice LastDevice = new PropertyEyeTVDevice(mCategory, "last-device");
		/**
		 * When set, device discovery listens on the interface of this address, and the devices the
		 * code expects at fixed addresses (Meron, Tivizen) are looked for at it; e.g. "127.0.0.1".
		 */
		public static final PropertyString DiscoveryAddress = new PropertyString(mCategory, "discovery-address", "");

		static void load()
		{
			mCategory.load();
		}
	}

	public static class Meron
	{
		private static final PropertiesCategory mCategory = new PropertiesCategory("settings_meron.json");

		public static final PropertyStringVector Macs = new PropertyStringVector(mCategory, "macs");
		public static final PropertyLong LastTransmitTimeMacs = new PropertyLong(mCategory, "last-transmit-time-macs", 0);
		public static final PropertyLong LastTransmitTimeAppUuid = new PropertyLong(mCategory, "last-transmit-time-app-uuid", 0);
		public static final PropertyString AppUuid = new PropertyString(mCategory, "app-uuid", "");

		/**
		 * Remembers a device MAC address for the weekly report; an address already stored (in any
		 * letter case) is not added again.
		 */
		public static synchronized void addMacAddress(String mac)
		{
			if (null == mac || mac.isEmpty())
			{
				return;
			}
			for (int i = 0; i < Macs.getCount(); i++)
			{
				if (mac.equalsIgnoreCase(Macs.getValue(i)))
				{
					return;
				}
			}
			Macs.addValue(mac);
		}

		static void load()
		{
			mCategory.load();
			// The app id is made once and then kept in the file.
			if (null == AppUuid.getValue() || AppUuid.getValue().isEmpty())
			{
				AppUuid.setValue(UUID.randomUUID().toString());
			}
		}
	}

	/**
	 * Loads every category. Channel lists stored in the version 1 format are converted first.
	 */
	public static void load()
	{
		Global.load();
		Advanced.load();
		Device.load();
		Meron.load();
		SettingsHelper.convertChannelListV1ToV2();
		Channels.load();
	}
}
