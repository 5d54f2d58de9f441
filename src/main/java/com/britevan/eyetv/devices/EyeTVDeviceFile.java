/*
 * Detects folders of recorded transponder files and exposes them as a local playback device.
 * getDevice scans the app's Transponder folder and then the one on external storage, template by
 * template, for a file name whose number after the prefix exceeds 1000000. The first template that
 * matches fixes both the folder and the tuner type that the new EyeTVDeviceFile keeps.
 * initializeGenericDevice later looks that tuner type up again in the same template table and
 * hands the matching name template to the generic device.
 */
package com.britevan.eyetv.devices;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.tCEGEnericDeviceTunerType;
import com.britevan.eyetv.utils.StorageUtils;
import com.britevan.eyetv.utils.TextUtils;

import java.io.File;
import java.util.Scanner;

public class EyeTVDeviceFile extends EyeTVDevice
{
	private static final String TAG = "EyeTVDeviceFile";
	public static final int FILEDEVICE_PULLINRANGE = 250;
	public static final String NAME = "File Player Device";
	public static final String FILEDEVICE_TRANSPONDER_PATH = "Transponder";
	
	protected String mTransponderPath = "";
	protected int mTransponderTunerType = tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeNone.swigValue();
	
	public EyeTVDeviceFile(String path, int transponderTunerType)
	{
		super(4, CONNECTION_LOCAL, NAME);
		
		mTransponderPath = TextUtils.NoNullString(path);
		mTransponderTunerType = transponderTunerType;
	}

	static class FileDeviceTunerTemplate
	{
		protected String mTemplate;
		protected int mTunerType;

		protected FileDeviceTunerTemplate(String template, int tunerType)
		{
			mTemplate = template;
			mTunerType = tunerType;
		}
	}

	/**
	 * Order matters: getDevice takes the first entry whose files are found, so an earlier entry
	 * wins when files for several tuner types share a folder. %d marks where the numeric part of
	 * the file name sits, and only the ATSC entry carries an extension.
	 */
	protected static FileDeviceTunerTemplate[]mTemplates =
	{
		new FileDeviceTunerTemplate("T_%d", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT.swigValue()),
		new FileDeviceTunerTemplate("S_%d", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS.swigValue()),
		new FileDeviceTunerTemplate("M_%d.pcap", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeATSC.swigValue()),
		new FileDeviceTunerTemplate("I_%d", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT.swigValue()),
		new FileDeviceTunerTemplate("m_%d", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeCMMB.swigValue()),
	};

	@Override
	protected void initializeGenericDevice()
	{
		// Base initialisation runs before the file device is created on mGenericDevice.
		super.initializeGenericDevice();

		for (int i = 0; i < mTemplates.length; i++)
		{
			// Only the entry matching the tuner type chosen by getDevice is used; if none matches,
			// no file device is created.
			if (mTemplates[i].mTunerType != mTransponderTunerType)
				continue;
			
			if (null != mGenericDevice)
				mGenericDevice.createFileDevice(mTransponderPath, mTemplates[i].mTemplate, FILEDEVICE_PULLINRANGE, mTransponderTunerType);
			
			break;
		}
	}

	public static EyeTVDevice getDevice()
	{
		String transponderFilesPath = getTransponderPath();
		String alternativeTransponderFilesPath = getAlternativeTransponderPath();
		
		Log.d(TAG, "transponder files expected to be in: " + transponderFilesPath + " (default location)");
		Log.d(TAG, "transponder files expected to be in: " + alternativeTransponderFilesPath + " (alternative location)");
		
		boolean filesPresent = false;
		int tunerType = tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeNone.swigValue();
		// For each template the default folder is tried before the alternative one, so files
		// present in both places resolve to the default folder.
		for (int i = 0; i < mTemplates.length; i++)
		{
			tunerType = mTemplates[i].mTunerType;
			filesPresent = TransponderFilesPresentAtLocation(transponderFilesPath, mTemplates[i].mTemplate);
			if (true == filesPresent)
				break;
			
			filesPresent = TransponderFilesPresentAtLocation(alternativeTransponderFilesPath, mTemplates[i].mTemplate);
			if (true == filesPresent)
			{
				transponderFilesPath = alternativeTransponderFilesPath;
				break;
			}
		}

		if (false == filesPresent)
			transponderFilesPath = "";

		if (true == filesPresent)
		{
			Log.d(TAG, "found transponder files. Enable FileDevice. Location: " + transponderFilesPath);
			// A .nomedia file makes Android's media scanner skip the folder; failure to create it
			// is ignored and the device is still returned.
			String noMediaFilePath = transponderFilesPath + "/.nomedia";
			File noMediaFile = new File(noMediaFilePath);
			if (false == noMediaFile.exists())
			{
				try
				{
					noMediaFile.createNewFile();
				}
				catch (Exception e)
				{
				}
			}
			return new EyeTVDeviceFile(transponderFilesPath, tunerType);
		}

		// Null when no template matched in either folder.
		return null;
	}

	protected static String getTransponderPath()
	{
		return Config.getAppPath() + File.separator + EyeTVDeviceFile.FILEDEVICE_TRANSPONDER_PATH; 
	}

	protected static String getAlternativeTransponderPath()
	{
		return StorageUtils.getExternalStoragePath() + File.separator + EyeTVDeviceFile.FILEDEVICE_TRANSPONDER_PATH; 
	}
	
	static String getExtension(String s)
	{
		// Returns the suffix from the last dot, dot included: "M_%d.pcap" gives ".pcap", and a
		// name with no dot gives "".
		int iPos = s.lastIndexOf(".");
		if (0 <= iPos)
			return s.substring(iPos, s.length());
		return "";
	}
	
	protected static boolean TransponderFilesPresentAtLocation(String location, String template)
	{
		// With a template extension, files not ending in it are skipped, and the extension is
		// stripped from both name and pattern before parsing.
		String templateExt = getExtension(template);
		String templateMatch = template.replaceAll("%d", "*");
		
		File dir = new File(location);        
		String flist[] = dir.list();
		if (null != flist)
		{
			for (String file : flist)
			{
				if (null != templateExt && 0 < templateExt.length())
				{
					String fileExt = getExtension(file);
					if (false == templateExt.equals(fileExt))
						continue;
					
					file = file.replace(templateExt, "");
					templateMatch = templateMatch.replace(templateExt, "");
				}
				
				// the number following the template prefix is the frequency
				Scanner scanner = new Scanner(file);

				// The template with %d replaced by "*" becomes the regex delimiter that eats the
				// prefix. For "T_474000000" the pattern "T_*" consumes "T_", leaving 474000000,
				// which exceeds 1000000, so the method returns true. For "M_57000000.pcap" both
				// sides drop ".pcap" first, so "M_*" is applied to "M_57000000".
				scanner.useDelimiter(templateMatch);
				if (scanner.hasNextLong())
				{
					long frequency = scanner.nextLong();
					// Numbers of 1000000 or less, and names without a leading number, don't count,
					// and the next file is tried.
					if (1000000 < frequency)
					{
						scanner.close();
						return true;
					}
				}
				scanner.close();
			}
		}

		// Also reached when the folder is missing or not a directory, since dir.list() then
		// returns null.
		Log.d(TAG, "transponder files not found in " + location);
		return false;
	}
}
