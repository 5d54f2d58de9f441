/*
 * Holds the app's feature switches, decoder limits, Wi-Fi values and vendor limits as static
 * fields, which initialize() fills once from Android bool, string and integer resources. Most
 * boolean switches are read through getFeature. It can replace the resource value with a "true" or
 * "false" entry from a properties file on external storage, but only when the caller passes true
 * for overrideEnabled or AllowExternalOverrideGlobal is set. Device derives its discovery and
 * transport needs from its detect flags, and TimeLimit compares a configured date with the current
 * time. The vendor and blacklist checks use objects that initialize() creates, so initialize()
 * must run before them.
 */
package com.britevan.eyetv;

import android.content.res.Resources;

import com.britevan.eyetv.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Feature
{
	/**
	 * Starts as true, but initialize() always overwrites it with the feature_plus resource.
	 */
	public static boolean Plus = true;
	public static boolean EnableAgc;
	public static boolean BoostAudio;
	public static boolean Epg;
	public static boolean EpgFullscreen;
    public static boolean EpgCurrentNext;
	public static boolean Subtitle;
	public static boolean ClosedCaptions;
	public static boolean Teletext;
	public static boolean RemoteControl;
	public static boolean Recordings;
	public static boolean DeleteChannels;
	public static boolean Timeshift;
	public static boolean PlayInBackground;
	public static boolean GeoLocation;
	public static boolean Sharing;
	public static boolean NetstreamAirWiFiSetup;
	public static boolean Disable_Factory_Reset;

	public static boolean FlatUi;

	public static class Tracking
	{
		public static boolean Meron;
		public static boolean SPI;
	}

	public static class Tv
	{
		/**
		 * Stays "None" only until initialize() replaces it with the string resource.
		 */
		public static String PreferredStandard = "None";
	}

	public static class Decoder
	{
		/**
		 * These resolution defaults hold only until initialize() reads the matching integer
		 * resources.
		 */
		public static int SupportMPEGHorizontal = 720;
		public static int SupportMPEGVertical = 576;
		public static boolean SupportH264;
		public static int SupportH264Horizontal = 720;
		public static int SupportH264Vertical = 576;
		public static int SupportH264HardwareMinimumVertical = 20000;
	}

	public static class Device
	{
		public static boolean DetectNetstream;
        public static boolean DetectTivizen;
		public static boolean DetectMeron;
		public static boolean DetectSATIP;
		public static boolean DetectUsbSiano;
		public static boolean DetectSPI;

		/**
		 * SSDP discovery depends only on SAT>IP detection; the other detect flags do not affect
		 * it.
		 */
		public static boolean needsSSDPDiscovery()
		{
			return DetectSATIP;
		}

		/**
		 * Bonjour discovery is needed when either Netstream or Tivizen detection is on.
		 */
		public static boolean needsBonjourDiscovery()
		{
            return DetectNetstream || DetectTivizen;
		}

		/**
		 * True when any of the four network-based detectors is on; DetectUsbSiano and DetectSPI do
		 * not count here.
		 */
		public static boolean needsNetwork()
		{
            return DetectNetstream || DetectTivizen || DetectMeron || DetectSATIP;
		}

		public static boolean needsUsb()
		{
			return DetectUsbSiano;
		}
	}

	public static class Dyle
	{
		public static boolean Drm;
		public static boolean DrmBackup;
		public static boolean ExpwayAudienceMeasurement;
	}

	public static class Wifi
	{
		public static String SSIDPrefix = "";
		public static String WEPPassword = "";
		public static String DeviceName = "";
		public static boolean AutoConnect;
	}

	public static class Tombea
	{
		public static boolean EnableTranscoding;
		public static boolean ConfigureSatipTranscoder;
		public static boolean ConfigureSatipServer;
		public static boolean PreferHttpStreaming;
	}

	public static class Debug {
		public static boolean Player;
		public static boolean IgnoreCPURequirements;
		public static boolean AddFakeDevices;
		public static boolean SettingsOnExternalStorage;
		public static boolean SaveChannelsCpp;
		public static boolean AppIsForATSCMH;
		public static boolean AppIsForTV;
		public static boolean AppIsForProduction;
		public static boolean ShowEpgRatings;
		public static boolean ControlledDeviceDiscoveryRestart;
	}

	public static class TimeLimit {
		public static boolean IsBetaVersion;
		public static boolean Enabled;
		/**
		 * Used only when Enabled is true. initialize() replaces it only in that case, so with the
		 * limit off this default is never parsed.
		 */
		public static String ExpirationDate = "2010_12_31";

		/**
		 * The pattern yields midnight at the start of the given day in the default time zone. So
		 * on the expiration day itself, any moment after midnight already counts as expired. With
		 * Enabled false it always returns false without parsing.
		 */
		public static boolean isExpired()
		{
			if (Enabled)
			{
				try
				{
					Date expireDate = new SimpleDateFormat("yyyy_MM_dd").parse(ExpirationDate);
					Date curDate = new Date();
					return curDate.after(expireDate);
				}
				catch (Exception ex)
				{
					// A string that does not parse counts as expired, so a malformed date blocks
					// use rather than leaving it open.
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Null until initialize() runs; isAllowedPlatform and isAllowedDevice dereference these fields
	 * without a check.
	 */
	public static VendorLimitations platformLimitation;
	public static VendorLimitations deviceLimitation;
	public static List<String> deviceBlacklist;
	public static boolean DongledToDevice;

	/**
	 * Resolved against StorageUtils.getExternalStoragePath() in getFeature, so the same file
	 * serves every overridable feature.
	 */
	public static final String FEATURE_OVERRIDE_FILE = "config_override.prop";

	/**
	 * initialize() does not set this. When true, every getFeature call consults the override file,
	 * not just the calls that pass overrideEnabled.
	 */
	public static boolean AllowExternalOverrideGlobal;

	/**
	 * Each getFeature call that allows overrides opens and parses the override file again, so a
	 * run with overrides on reads it once per flag. String and integer values go straight to
	 * resources and can never be overridden.
	 */
	public static void initialize()
	{
		Resources appRes = EyeTVApp.getAppResources();

		NetstreamAirWiFiSetup = getFeature(appRes, R.bool.feature_netstreamair_wifi_setup, "feature_netstreamair_wifi_setup");
		Disable_Factory_Reset = getFeature(appRes, R.bool.feature_disable_factory_reset, "feature_disable_factory_reset");
		Timeshift = getFeature(appRes, R.bool.feature_timeshift, "feature_timeshift");
		Recordings = getFeature(appRes, R.bool.feature_recordings, "feature_recordings");
		PlayInBackground = getFeature(appRes, R.bool.feature_play_in_background, "feature_play_in_background");
		GeoLocation = getFeature(appRes, R.bool.feature_geo_location, "feature_geo_location");
		Sharing = getFeature(appRes, R.bool.feature_sharing, "feature_sharing");
		RemoteControl = getFeature(appRes, R.bool.feature_remote_control, "feature_remote_control");
		DeleteChannels = getFeature(appRes, R.bool.feature_delete_channels, "feature_delete_channels");

		FlatUi = getFeature(appRes, R.bool.feature_flat_ui, "feature_flat_ui");

		Tracking.Meron = getFeature(appRes, R.bool.feature_track_meron, "feature_track_meron");
		Tracking.SPI = getFeature(appRes, R.bool.feature_track_spi, "feature_track_spi");

		BoostAudio = getFeature(appRes, R.bool.feature_boost_audio, "feature_boost_audio");
		EnableAgc = getFeature(appRes, R.bool.feature_enable_agc, "feature_enable_agc");

        EpgCurrentNext = getFeature(appRes, R.bool.feature_epg_current_next, "feature_epg_current_next");
        Epg = getFeature(appRes, R.bool.feature_epg, "feature_epg");
		EpgFullscreen = getFeature(appRes, R.bool.feature_epg_fullscreen, "feature_epg_fullscreen");

        Subtitle = getFeature(appRes, R.bool.feature_subtitle, "feature_subtitle");
        ClosedCaptions = getFeature(appRes, R.bool.feature_closed_captions, "feature_closed_captions");
        Teletext = getFeature(appRes, R.bool.feature_teletext, "feature_teletext");

		Plus = getFeature(appRes, R.bool.feature_plus, "feature_plus");

		// Read with getString rather than getFeature, so the override file has no effect on the
		// preferred standard.
		Tv.PreferredStandard = appRes.getString(R.string.feature_preferred_tv_standard);

		Dyle.ExpwayAudienceMeasurement = getFeature(appRes, R.bool.feature_dyle_expway, "feature_dyle_expway");
		Dyle.Drm = getFeature(appRes, R.bool.feature_dyle_drm, "feature_dyle_drm");
		Dyle.DrmBackup = getFeature(appRes, R.bool.feature_dyle_drm_backup, "feature_dyle_drm_backup");

		Wifi.SSIDPrefix = appRes.getString(R.string.feature_wifi_ssid_prefix);
		Wifi.WEPPassword = appRes.getString(R.string.feature_wifi_wep_password);
		Wifi.DeviceName = appRes.getString(R.string.feature_wifi_device_name);
		Wifi.AutoConnect = getFeature(appRes, R.bool.feature_wifi_auto_connect, "feature_wifi_auto_connect");

		Decoder.SupportH264 = getFeature(appRes, R.bool.decoder_support_h264, "decoder_support_h264");
		Decoder.SupportMPEGHorizontal = appRes.getInteger(R.integer.decoder_support_mpeg_horizontal);
		Decoder.SupportMPEGVertical = appRes.getInteger(R.integer.decoder_support_mpeg_vertical);
		Decoder.SupportH264Horizontal = appRes.getInteger(R.integer.decoder_support_h264_horizontal);
		Decoder.SupportH264Vertical = appRes.getInteger(R.integer.decoder_support_h264_vertical);
		Decoder.SupportH264HardwareMinimumVertical = appRes.getInteger(R.integer.decoder_support_h264_hardware_minimum_vertical);

		Device.DetectNetstream = getFeature(appRes, R.bool.feature_detect_netstream, "feature_detect_netstream");
        Device.DetectTivizen = getFeature(appRes, R.bool.feature_detect_tivizen, "feature_detect_tivizen");
        Device.DetectMeron = getFeature(appRes, R.bool.feature_detect_meron, "feature_detect_meron");
		Device.DetectSATIP = getFeature(appRes, R.bool.feature_detect_satip, "feature_detect_satip");
		Device.DetectUsbSiano = getFeature(appRes, R.bool.feature_detect_usb_siano, "feature_detect_usb_siano");
		Device.DetectSPI = getFeature(appRes, R.bool.feature_detect_spi, "feature_detect_spi");

		// Three of these four Tombea flags pass true, so they honour the override file even when
		// AllowExternalOverrideGlobal is false; ConfigureSatipServer does not.
		Tombea.EnableTranscoding = getFeature(appRes, R.bool.feature_enable_transcoding, "feature_enable_transcoding", true);
		Tombea.PreferHttpStreaming = getFeature(appRes, R.bool.feature_prefer_http_streaming, "feature_prefer_http_streaming", true);
		Tombea.ConfigureSatipServer = getFeature(appRes, R.bool.feature_configure_satip_server, "feature_configure_satip_server");
		Tombea.ConfigureSatipTranscoder = getFeature(appRes, R.bool.feature_configure_satip_transcoder, "feature_configure_satip_transcoder", true);

		Debug.Player = getFeature(appRes, R.bool.debug_feature_player, "debug_feature_player");
		Debug.IgnoreCPURequirements = getFeature(appRes, R.bool.debug_feature_ignore_cpu_requirements, "debug_feature_ignore_cpu_requirements");
		Debug.AddFakeDevices = getFeature(appRes, R.bool.debug_feature_add_fake_devices, "debug_feature_add_fake_devices");
		Debug.SettingsOnExternalStorage = getFeature(appRes, R.bool.debug_feature_settings_on_external_storage, "debug_feature_settings_on_external_storage");
		Debug.SaveChannelsCpp = getFeature(appRes, R.bool.debug_feature_save_channels_cpp, "debug_feature_save_channels_cpp");
		Debug.AppIsForATSCMH = getFeature(appRes, R.bool.debug_feature_app_is_for_atscmh, "debug_feature_app_is_for_atscmh");
		Debug.AppIsForTV = getFeature(appRes, R.bool.debug_feature_app_is_for_tv, "debug_feature_app_is_for_tv");
		Debug.AppIsForProduction = getFeature(appRes, R.bool.debug_feature_app_is_for_production, "debug_feature_app_is_for_production");
		Debug.ShowEpgRatings = getFeature(appRes, R.bool.debug_feature_show_epg_ratings, "debug_feature_show_epg_ratings");
		Debug.ControlledDeviceDiscoveryRestart = getFeature(appRes, R.bool.debug_feature_controlled_device_discovery_restart, "debug_feature_controlled_device_discovery_restart");

		TimeLimit.IsBetaVersion = getFeature(appRes, R.bool.beta_version, "beta_version");
		TimeLimit.Enabled = getFeature(appRes, R.bool.time_limit, "time_limit");
		// The expiration string is read only for time-limited builds; otherwise the field keeps
		// its default.
		if (TimeLimit.Enabled)
		{
			TimeLimit.ExpirationDate = appRes.getString(R.string.time_limit_expiration_date);
		}

		// Each limitation object gets exactly one allowed manufacturer and model pair from
		// resources. What counts as a match is decided inside VendorLimitations.
		platformLimitation = new VendorLimitations();
		platformLimitation.addAllowedVendor(appRes.getString(R.string.limit_platform_manufacturer), appRes.getString(R.string.limit_platform_model));

		deviceLimitation = new VendorLimitations();
		deviceLimitation.addAllowedVendor(appRes.getString(R.string.limit_device_manufacturer), appRes.getString(R.string.limit_device_model));

		DongledToDevice = getFeature(appRes, R.bool.feature_dongled_to_device, "feature_dongled_to_device");

		// A fresh list is built on every call. If any lookup throws, the entries already added are
		// kept, the remaining ones are skipped, and the exception is swallowed.
		deviceBlacklist = new ArrayList<String>();
		try
		{
			deviceBlacklist.add(appRes.getString(R.string.limit_blacklist_device1));
			deviceBlacklist.add(appRes.getString(R.string.limit_blacklist_device2));
			deviceBlacklist.add(appRes.getString(R.string.limit_blacklist_device3));
			deviceBlacklist.add(appRes.getString(R.string.limit_blacklist_device4));
			deviceBlacklist.add(appRes.getString(R.string.limit_blacklist_device5));
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Delegates to the platform limitation that initialize() built.
	 */
	public static boolean isAllowedPlatform(String manufacturer, String model)
	{
		return platformLimitation.isAllowedVendor(manufacturer, model);
	}

	public static boolean isAllowedDevice(String manufacturer, String model)
	{
		return deviceLimitation.isAllowedVendor(manufacturer, model);
	}

	/**
	 * Compares with equals, so matching is exact and case-sensitive. A null argument returns
	 * false, and an empty list blacklists nothing.
	 */
	public static boolean isBlacklistedDevice(String processedProduct)
	{
		for (String blacklisted : deviceBlacklist)
		{
			if (blacklisted.equals(processedProduct))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Overrides apply here only when AllowExternalOverrideGlobal is true.
	 */
	public static boolean getFeature(Resources appRes, int resourceId, String propertyName)
	{
		return getFeature(appRes, resourceId, propertyName,false);
	}

	/**
	 * The resource value is the default. It is replaced only when overrides are allowed, the file
	 * exists, and the property is "true" or "false" in any case. For example, feature_epg=TRUE
	 * makes feature_epg true even if the resource is false, while feature_epg=yes or a missing key
	 * keeps the resource value.
	 */
	public static boolean getFeature(Resources appRes, int resourceId, String propertyName, boolean overrideEnabled)
	{
		boolean bRet = appRes.getBoolean(resourceId);

		if (true == overrideEnabled || true == AllowExternalOverrideGlobal )
		{
			String overridePathName = StorageUtils.getExternalStoragePath() + File.separator + FEATURE_OVERRIDE_FILE;

			File overridePropertyFile = new File(overridePathName);
			if (overridePropertyFile.exists())
			{
				try
				{
					Properties overrideProperties;
					overrideProperties = new Properties();
					FileInputStream overrideStream = new FileInputStream(overridePropertyFile);
					try
					{
						overrideProperties.load(overrideStream);
					}
					finally
					{
						// Closing in finally releases the file even when load throws. That
						// exception then reaches the outer catch, and the resource value is kept.
						overrideStream.close();
					}

					// The "unknown" default means a missing key matches neither branch below, so
					// val is never null here.
					String val = "unknown";
					val = overrideProperties.getProperty(propertyName, val);
					if( val != null )
					{
						if( val.equalsIgnoreCase( "true" ) )
						{
							bRet = true;

						}
						else if( val.equalsIgnoreCase( "false" ) )
						{
							bRet = false;

						}
					}
				}
				catch (Exception ex)
				{

				}
			}
		}
		return bRet;

	}

}
