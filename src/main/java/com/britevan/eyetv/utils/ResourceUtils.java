/*
 * Each public method names one or two raw resources with a target folder and file name and passes
 * them to copy, which leaves an existing file alone unless buildChanged is set and otherwise
 * streams the resource into place. The class keeps no state, so callers choose when to pass
 * buildChanged and may call the methods in any order.
 */
package com.britevan.eyetv.utils;

import android.content.Context;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the raw resources the portable library and the devices read as files. A file is copied
 * when the app build changed or it is missing. Targets (under the app's files folder):
 * channelsort/, firmware/ and Config.getAppResourcesPath().
 */
public class ResourceUtils
{
	private static final String TAG = "ResourceUtils";

	/**
	 * Joins the settings path and the folder name with the platform separator; "firmware" yields
	 * the settings path followed by /firmware.
	 */
	private static String filesPath(String folder)
	{
		return StorageUtils.getInternalSettingsPath() + File.separator + folder;
	}

	public static void copyChannelSortingResources(boolean buildChanged)
	{
		copy(R.raw.channelsort_broadcaster, filesPath("channelsort"), "channelsort_broadcaster.json", buildChanged);
		copy(R.raw.channelsort_sortorder, filesPath("channelsort"), "channelsort_sortorder.json", buildChanged);
	}

	public static void copySianoUsbFirmware(boolean buildChanged)
	{
		copy(R.raw.firmware_siano_usb, filesPath("firmware"), "siano_usb.bin", buildChanged);
	}

	public static void copySianoMeronFirmware(boolean buildChanged)
	{
		copy(R.raw.firmware_siano_meron, filesPath("firmware"), "siano_meron.bin", buildChanged);
	}

	public static void copyTombeaFirmware(boolean buildChanged)
	{
		copy(R.raw.firmware_tombea, filesPath("firmware"), "tombea.bin", buildChanged);
	}

	public static void copyPortableLibResources(boolean buildChanged)
	{
		copy(R.raw.autoscan_satelliteworld, Config.getAppResourcesPath(), "autoscan_satelliteworld.xml", buildChanged);
		copy(R.raw.roboto_light, Config.getAppResourcesPath(), "roboto_light.ttf", buildChanged);
	}

	private static void copy(int rawId, String folder, String fileName, boolean buildChanged)
	{
		File target = new File(folder, fileName);
		// A copy happens when buildChanged is true or the file is absent; with buildChanged true
		// an existing file is overwritten.
		if (!buildChanged && target.exists())
		{
			return;
		}
		Context context = EyeTVApp.getAppContext();
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// The folder must exist before FileOutputStream opens the target; the mkdirs result is
			// not checked, so a failure surfaces as an exception when the stream opens.
			new File(folder).mkdirs();
			in = context.getResources().openRawResource(rawId);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the resource, which ends the loop; writing only n
			// bytes keeps a short last chunk from carrying stale buffer bytes.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			Log.i(TAG, "copied " + target);
		}
		catch (Exception e)
		{
			// Removing a partly written file makes the next call find it missing and copy it
			// again, even without buildChanged.
			target.delete();
			Log.exception(TAG, e);
		}
		finally
		{
			// Each stream is closed in its own try, so a failing close of the input still lets the
			// output be closed.
			try { if (null != in) in.close(); } catch (Exception e) {}
			try { if (null != out) out.close(); } catch (Exception e) {}
		}
	}
}
