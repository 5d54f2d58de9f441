/*
 * Turns native transport-stream metadata and player state into user-facing text and decisions:
 * labels for audio and subtitle tracks, status messages and support-link text, and an approximate
 * time-shift duration from a buffer size. Stream language codes are compared against the packed
 * constants below. Country checks read the last country chosen in Settings. Text comes from the
 * application context obtained through EyeTVApp. resetPositionOnMax is the one method that acts on
 * a device, driving its trick-play mode.
 */
package com.britevan.eyetv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.CEplStreamScannerUtils;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfo;
import com.britevan.eyetv.portablelib.swig.TSPESType;
import com.britevan.eyetv.settings.Settings;

import java.net.URLEncoder;
import java.util.Locale;

public class PlayerUtils {
	/**
	 * The codes are packed to ints once, through LocalizationUtils, so the track-name methods can
	 * compare them directly with PMTPIDInfo.getLanguageCode() after its cast to int.
	 */
	public static final int LANGUAGE_CODE_MULTIPLE = LocalizationUtils.convertLocaleToInt("mul");
	public static final int LANGUAGE_CODE_UNDEFINED = LocalizationUtils.convertLocaleToInt("und");
	public static final int LANGUAGE_CODE_MISSING = LocalizationUtils.convertLocaleToInt("mis");
	public static final int LANGUAGE_CODE_ORIGINAL_VERSION = LocalizationUtils.convertLocaleToInt("qaa");
	public static final int LANGUAGE_CODE_AUDIO_DESCRIPTION = LocalizationUtils.convertLocaleToInt("qad");
	public static final int LANGUAGE_CODE_NARRATIVE = LocalizationUtils.convertLocaleToInt("nar");
	public static final int LANGUAGE_CODE_JAPAN = LocalizationUtils.convertLocaleToInt("ja ");
	
	/**
	 * The error values are 0 or distinct powers of two, so one status value holding several errors
	 * can be tested bit by bit with a bitwise AND.
	 */
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_None = 0;
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_Generic = 1;
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_NoLNB = 2;
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_LowVoltage = 4;
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_ShortCircuit = 8;
	public static final int eyeTVCaptureDeviceStatusParam_AntennaError_ChipTemperature = 16;

	
	/**
	 * Cache for the name of the Japanese language written in Japanese; getSubtitleTrackName fills
	 * it on first need and reuses it afterwards.
	 */
	protected static String JapaneseLanguageDisplayName = null;
 
	/**
	 * getPlayerStatusStr and getPlayerStatusUrl both switch over these states, and a state either
	 * one has no case for yields an empty string from it.
	 */
	public enum E4PGenericPlayerViewControllerPlayerStatus {   
	    E4PGenericPlayerViewControllerPlayerStatusUnknown,
	    E4PGenericPlayerViewControllerPlayerStatusStartingUp,
	    E4PGenericPlayerViewControllerPlayerStatusNoContent,
	    E4PGenericPlayerViewControllerPlayerStatusNoCodec,
	    E4PGenericPlayerViewControllerPlayerStatusNotPlayable,
	    E4PGenericPlayerViewControllerPlayerStatusNoSignal,
	    E4PGenericPlayerViewControllerPlayerStatusEncrypted,
	    E4PGenericPlayerViewControllerPlayerStatusPlaying,
	    E4PGenericPlayerViewControllerPlayerStatusPlayingAudioOnly,
	    E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth,
	    E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth2,
	    E4PGenericPlayerViewControllerPlayerStatusAntennaGeneric,
	    E4PGenericPlayerViewControllerPlayerStatusAntennaNoLNB,
	    E4PGenericPlayerViewControllerPlayerStatusAntennaLowVoltage,
	    E4PGenericPlayerViewControllerPlayerStatusAntennaShortCircuit,
	    E4PGenericPlayerViewControllerPlayerStatusAntennaChipTemperature,
	    E4PGenericPlayerViewControllerPlayerStatusContentNotSubscribed,
	    E4PGenericPlayerViewControllerPlayerStatusContentProtected,
	    E4PGenericPlayerViewControllerPlayerStatusContentRestricted,
        E4PGenericPlayerViewControllerPlayerStatusStolen,
        E4PGenericPlayerViewControllerPlayerStatusParentalControlProtected,
	    AndroidWifiLocationServiceDropouts,
	    
	}
	
	/**
	 * Returns true only for a landscape configuration; every other orientation value gives false.
	 */
	public static boolean isCoverZoomAllowed(Resources res)
	{
		boolean bRet = false;
        int orientation = res.getConfiguration().orientation;
        if(Configuration.ORIENTATION_LANDSCAPE == orientation)
        	bRet = true;
        return bRet;
	}
		
	/**
	 * Builds a label such as "English (DD+)". Codes 0 and undefined give no language, three
	 * special codes map to app strings, and the rest go through a Locale shown in the default
	 * locale's language. Names longer than two characters are capitalized. The codec tag is then
	 * appended in parentheses. With no language the tag stands alone, and with neither, the
	 * unknown-language string is used.
	 */
	public static String getAudioTrackName(PMTPIDInfo info) 
	{	
		Context context = EyeTVApp.getAppContext();
		String strLang = "";
		String strFormat = "";
		String strRet = "";
		int languageCode = (int)info.getLanguageCode();
		int typeCode = info.getStreamType().swigValue();
		
		if(0 != languageCode && LANGUAGE_CODE_UNDEFINED != languageCode)
		{
			if(languageCode == LANGUAGE_CODE_MISSING)
			{
				strLang = context.getString(R.string.unknown_language);
			}
			else if(languageCode == LANGUAGE_CODE_MULTIPLE)
			{
				Locale locale = LocalizationUtils.convertLanguageCodeToLocale(languageCode);
				if(null != locale)
					strLang = locale.getDisplayLanguage();
			}	
			else if(languageCode == LANGUAGE_CODE_ORIGINAL_VERSION)
			{
				strLang = context.getString(R.string.original_version);
			}
			else if(languageCode == LANGUAGE_CODE_AUDIO_DESCRIPTION || languageCode == LANGUAGE_CODE_NARRATIVE)
			{
				strLang = context.getString(R.string.audio_description);
			}
			else
			{
				Locale locale = LocalizationUtils.convertLanguageCodeToLocale(languageCode);
				if(null != locale)
					strLang = locale.getDisplayLanguage();
			}	
		}
		if(null != strLang && strLang.length() > 0)
		{
			if(strLang.length() > 2)
				strRet = TextUtils.capitalizeString(strLang);
			else
				strRet = strLang;
		}
		// Only the stream types listed here get a codec tag; any other type leaves strFormat
		// empty, so the label is the language alone.
		if(TSPESType.tsPESType_Audio.swigValue() == typeCode)
		{
			strFormat = "MPEG";
		}
		else if(TSPESType.tsPESType_Audio4.swigValue() == typeCode || TSPESType.tsPESType_AAC.swigValue() == typeCode || TSPESType.tsPESType_AAC_lowres.swigValue() == typeCode)
		{
			strFormat = "AAC";
		}
		else if(TSPESType.tsPESType_AC3.swigValue() == typeCode)
		{
			strFormat = "DD";
		}
		else if(TSPESType.tsPESType_AC3Plus.swigValue() == typeCode)
		{
			strFormat = "DD+";
		}
		else if(TSPESType.tsPESType_DRAAudio.swigValue() == typeCode)
		{
			strFormat = "DRA";
		}
		if(strFormat.length() > 0)
		{
			if(strRet != null && strRet.length() > 0)
			{
				// MPEG audio never gets a suffix when a language is known: an English MPEG track
				// reads "English", while an English AC-3 track reads "English (DD)".
				if(typeCode != TSPESType.tsPESType_Audio.swigValue())
				{
					// When the language text already equals the tag, ignoring case, the tag is
					// used alone rather than doubled as "DD (DD)".
					if(!strFormat.equalsIgnoreCase(strRet))
						strRet = String.format("%s (%s)", strRet, strFormat);
					else
						strRet = strFormat;
				}	
			}
			else
			{
				strRet = strFormat;
			}
		}
		// Reached with an empty label only when no language was found and the stream type has no
		// codec tag.
		if(strRet == null || strRet.length() == 0)
			strRet = context.getString(R.string.unknown_language);
		return strRet;
	}	

	/**
	 * Returns an empty string when there is no app context, and for the playing, audio-only and
	 * parental-control-protected states, which have no case. Unknown, starting-up and Wi-Fi
	 * dropout states give a single space instead. status must be non-null, since a switch on a
	 * null enum throws NullPointerException.
	 */
	public static String getPlayerStatusStr(E4PGenericPlayerViewControllerPlayerStatus status) {
		String strRet = "";
		Context context = EyeTVApp.getAppContext();
		if(null != context)
		{
			switch (status) {
				case E4PGenericPlayerViewControllerPlayerStatusUnknown: {
					strRet = " ";
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusStartingUp: {
					strRet = " ";
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusEncrypted: {
					strRet = context.getString(R.string.encrypted_content);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusNoContent: {
					strRet = context.getString(R.string.no_content);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusNotPlayable: {
					strRet = context.getString(R.string.not_playable_short);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusNoCodec: {
					strRet = context.getString(R.string.no_codec);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusNoSignal: {
					strRet = context.getString(R.string.no_signal);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusContentNotSubscribed: {
					strRet = context.getString(R.string.not_subscribed);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusContentProtected: {
					strRet = context.getString(R.string.content_protected);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusContentRestricted: {
					strRet = context.getString(R.string.par_cntrl_content_blocked);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusStolen: {
					strRet = context.getString(R.string.stolen);
					break;
				}
				// Both bandwidth states share one message, but only NotEnoughBandwidth2 has a key
				// in getPlayerStatusUrl.
				case E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth: {
					strRet = context.getString(R.string.no_bandwidth);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth2: {
					strRet = context.getString(R.string.no_bandwidth);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusAntennaGeneric: {
					strRet = context.getString(R.string.antenna_error);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusAntennaNoLNB: {
					strRet = context.getString(R.string.no_lnb);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusAntennaLowVoltage: {
					strRet = context.getString(R.string.low_voltage);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusAntennaShortCircuit: {
					strRet = context.getString(R.string.short_circuit);
					break;
				}
				case E4PGenericPlayerViewControllerPlayerStatusAntennaChipTemperature: {
					strRet = context.getString(R.string.device_overheated);
					break;
				}
				case AndroidWifiLocationServiceDropouts: {
					strRet = " ";
					break;
				}
			}
		}
		return strRet;
	}

	/**
	 * Picks a key per state and combines it with URL-encoded device, OS and app identifiers plus
	 * the current country and language. States without a key return an empty string rather than
	 * null, as does any exception while the values are gathered or encoded. The keyless states are
	 * unknown, starting up, the first bandwidth state, content restricted and stolen.
	 */
	public static String getPlayerStatusUrl(E4PGenericPlayerViewControllerPlayerStatus status) {
		String strText = null;
		switch (status) {
		case E4PGenericPlayerViewControllerPlayerStatusEncrypted: {
			strText = "iOSTSPlayer_Encrypted";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusNoContent: {
			strText = "iOSTSPlayer_NoContent";
			break;
		}
		// The not-playable, playing and audio-only states all share the bare key prefix.
		case E4PGenericPlayerViewControllerPlayerStatusNotPlayable: {
			strText = "iOSTSPlayer_";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusNoCodec: {
			strText = "iOSTSPlayer_NoCodec";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusNoSignal: {
			strText = "iOSTSPlayer_NoSignal";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusContentNotSubscribed: {
			strText = "iOSTSPlayer_NotSubscribed";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusContentProtected: {
			strText = "iOSTSPlayer_ContentProtected";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth2: {
			strText = "iOSTSPlayer_DeviceNoBandwidth";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusAntennaGeneric: {
			strText = "iOSTSPlayer_AntennaError";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusAntennaNoLNB: {
			strText = "iOSTSPlayer_AntennaErrorNoLNB";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusAntennaLowVoltage: {
			strText = "iOSTSPlayer_AntennaErrorLowVoltage";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusAntennaShortCircuit: {
			strText = "iOSTSPlayer_AntennaErrorShortCircuit";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusAntennaChipTemperature: {
			strText = "iOSTSPlayer_AntennaErrorOverheated";
			break;
		}
		case AndroidWifiLocationServiceDropouts: {
			strText = "AndroidWifiLocationServiceDropouts";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusPlaying: {
			strText = "iOSTSPlayer_";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusPlayingAudioOnly: {
			strText = "iOSTSPlayer_";
			break;
		}
		case E4PGenericPlayerViewControllerPlayerStatusParentalControlProtected: {
			strText = "iOSTSPlayer_ParentalControlProtected";
			break;
		}


		}
		if (strText != null) {
			try {
				// Device string, OS release and package name are URL-encoded as UTF-8. The country
				// and language codes are used as returned.
				String deviceString = URLEncoder.encode(SystemUtils.getDeviceString(false), "UTF-8");
				String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
				String appId = URLEncoder.encode(ActivityUtils.getAppPackageName(), "UTF-8");
				String countrCode = LocalizationUtils.getCurrentCountry();
				String languageCode = LocalizationUtils.getCurrentLanguage();
				int appBuild = ActivityUtils.getAppBuildNumber();
				String strURLAppend = String.format("", strText, appBuild, deviceString, osVersion, appId, countrCode, languageCode);
				strText = "https://www.vendor.example/en/support-59.html" + strURLAppend;
			} catch (Exception e) {
				strText = "";
			}
			
		} else
			strText = "";

		return strText;
	}
	/**
	 * Unlike getAudioTrackName, this never appends the format to a language. It capitalizes any
	 * non-empty name, and only the missing code gets a special string. The format name is used
	 * only when no language was found. For ARIB tracks in Japan with bAddJapanese set, that
	 * fallback is replaced by the Japanese name of Japanese.
	 */
	public static String getSubtitleTrackName(PMTPIDInfo info, boolean bAddJapanese) 
	{	
		Context context = EyeTVApp.getAppContext();
		String strLang = "";
		String strFormat = "";
		String strRet = "";
		int languageCode = (int)info.getLanguageCode();
		int typeCode = info.getStreamType().swigValue();
		if(0 != languageCode && LANGUAGE_CODE_UNDEFINED != languageCode)
		{
			if(languageCode == LANGUAGE_CODE_MISSING)
			{
				strLang = context.getString(R.string.unknown_language);
			}
			else
			{
				Locale locale = LocalizationUtils.convertLanguageCodeToLocale(languageCode);
				if(null != locale)
					strLang = locale.getDisplayLanguage();
			}		
		}
		if(null != strLang && strLang.length() > 0)
			strRet = TextUtils.capitalizeString(strLang);
		if(TSPESType.tsPESType_Subtitles.swigValue() == typeCode)
		{
			strFormat = "DVB";
		}
		else if(TSPESType.tsPESType_ARIBText.swigValue() == typeCode)
		{
			strFormat = "ARIB";
			// Example: an ARIB track with language code 0 is labeled with the Japanese name in
			// Japan when bAddJapanese is true, and "ARIB" otherwise.
			if(bAddJapanese == true && strLang.length() <= 0 && (true == countryIsJapan() ))
			{
				if(null == JapaneseLanguageDisplayName)
				{
					JapaneseLanguageDisplayName = new Locale("ja").getDisplayName(Locale.JAPAN);
				}	
				if(null != JapaneseLanguageDisplayName)
					strRet = TextUtils.capitalizeString(JapaneseLanguageDisplayName);			
			}
		}
		if(strFormat.length() > 0)
		{
			if(strRet == null  || strRet.length() <= 0)
				strRet = strFormat;
		}
		if(strRet == null || strRet.length() == 0)
			strRet = context.getString(R.string.unknown_language);
		return strRet;
	}	
	
	/**
	 * Lets the native scanner utilities decide whether the stored country code uses ISDB-T.
	 */
	public static boolean countryHasIsdbt()
	{
		String strCountryCode = Settings.Global.LastSelectedCountry.getValue();
		return CEplStreamScannerUtils.CountryHasIsdbt(strCountryCode);
	}
	
	/**
	 * Exact, case-sensitive comparison of the same stored setting that countryHasIsdbt passes to
	 * native code.
	 */
	public static boolean countryIsJapan()
	{
		String strCountryCode = Settings.Global.LastSelectedCountry.getValue();
		return strCountryCode.equals("JP");
	}
	
	/**
	 * The answer always matches countryHasIsdbt.
	 */
	public static boolean usesAribCharacterCoding() {
		return countryHasIsdbt();
	}	
	/**
	 * Only "BR" as the last selected country requires parental control here.
	 */
	public static boolean requiresParentalControl()
	{
		String strCountryCode = Settings.Global.LastSelectedCountry.getValue();
		return strCountryCode.equals("BR");
	}
	
	/**
	 * mediaSize is divided by 1024 and passed on as megabytes, so it is read in units of 1/1024
	 * MB. Anything under 30*1024, that is 30 MB, is reported as disabled. Returns an empty string
	 * when no app context is available.
	 */
	public static String getTimeShiftValuesText(long mediaSize)
	{
		String txtDuration = "";
		String txtFinal = "";
		String txtFormat = "";
		float timeShift;
		Context context = EyeTVApp.getAppContext();
		if(null == context)
			return txtFinal;
		int nSize = 0;
		if(mediaSize < 30*1024L)
		{
			// The disabled message also mentions recordings when the Recordings feature is on.
			if(true == Feature.Recordings)
				txtFinal = context.getString(R.string.settings_app_timeshift_and_recordings_disabled);
			else
				txtFinal = context.getString(R.string.settings_app_timeshift_disabled);
		}
		else
		{
			// Example: mediaSize 1048576 gives nSize 1024. That is about 2340.6 s, which lands in
			// the 10..99 minute branch as about 39 minutes.
			nSize = (int)(mediaSize/1024L);
			// Assumes a bitrate of 3.5 Mbit/s.
			timeShift = PlayerUtils.mbytesToSec(nSize);
			// The smallest enabled size, 30 MB, gives about 68.6 s, so this branch is reachable;
			// the int cast truncates the seconds.
			if (timeShift < 120.) {
				// under 2 minutes, example "23 seconds"
				txtFormat = context.getString(R.string.timeshift_format_seconds_integer);
				txtDuration = String.format(txtFormat, (int)timeShift);
			} else if (timeShift < 600.) {
				// 2..9 minutes, example "8.2 minutes"
				txtFormat = context.getString(R.string.timeshift_format_minutes_float_1dec);
				txtDuration = String.format(txtFormat, timeShift/60.0f);
			} else if (timeShift < 6000.) {
				// 10..99 minutes, example "45 minutes"
				txtFormat = context.getString(R.string.timeshift_format_minutes_float_0dec);
				txtDuration = String.format(txtFormat, timeShift/60.0f);
			} else {
				// 100+ minutes, example "1664 minutes"
				txtFormat = context.getString(R.string.timeshift_format_minutes_float_0dec);
				// The last two branches use the same whole-minute format; the 6000 s boundary is
				// reached at 2625 MB.
				txtDuration = String.format(txtFormat, timeShift/60.0f);
			}
			txtFormat = context.getString(R.string.timeshift_format_aprox_duration);
			txtFinal = String.format(txtFormat, txtDuration);
		}	
		return txtFinal;
	
	}
	
	/**
	 * Multiplies by 8 to get megabits, then divides by the rate: 35 MB gives 80 s.
	 */
	public static float mbytesToSec(int mbytes) {
		return mbytes*8.0f/3.5f;
	}	
	
	/**
	 * Acts only when playback is less than 9000 ticks, 0.1 s at 90 kHz, from the maximum. It then
	 * sets scrub mode at the minimum position, waits 500 ms, and clears the mode at minimum + 1.
	 * Returns true only in that case. pbTime is refilled from the device on every call, and the
	 * calling thread blocks during the wait.
	 */
	public static boolean resetPositionOnMax(EyeTVDevice device, EyeTVDevice.PlaybackTimes pbTime)
	{
		boolean bRet = false;
		if(null != device && null != pbTime)
		{
			device.playerGetPlaybackTimes(pbTime);
			long nMaxTicksToEnd = 9000; // 90 kHz ticks
			// Example: maximum90 900000 and current90 895000 differ by 5000, so the reset runs; a
			// gap of 9000 or more leaves playback alone.
			if((pbTime.maximum90 - pbTime.current90) < nMaxTicksToEnd)
			{
				// Activate Scrub mode
				device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), pbTime.minimum90);
				ThreadUtils.sleep(500);
				// DeActivate Scrub mode
				device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), pbTime.minimum90 + 1);
				bRet = true;
			}
		}
		return bRet;
		
	}
}
