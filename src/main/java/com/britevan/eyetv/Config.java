package com.britevan.eyetv;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.britevan.eyetv.portablelib.swig.CEPortableLib;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.StorageUtils;
import com.britevan.eyetv.utils.SystemUtils;

import java.io.File;

/**
 * App-wide configuration: paths, UI mode and the device checks made at start.
 */
public class Config
{
	private static final String TAG = "Config";

	/** Advanced.Enabled holds this value while the hidden advanced settings are on. */
	public static final int ADVANCED_SETTINGS_ENABLED = 2342;

	/** Smallest screen width (dp) from which the tablet layouts are used. */
	private static final int TABLET_MIN_WIDTH_DP = 600;

	/** CPU requirements of the player (unless Feature.Debug.IgnoreCPURequirements). */
	private static final int MIN_CPU_CORES = 2;
	private static final int MIN_CPU_MHZ = 1000;

	private static CEPortableLib mPortableLib = null;
	private static boolean mNeedsSplashScreen = true;

	/**
	 * The OpenGL output of the video renderer and the matching bitmap format for screenshots.
	 */
	public static class Soc
	{
		private static int mOpenGLOutputFormat = PixelFormat.RGBA_8888;
		private static int mCalibratedWidth = 0;
		private static int mCalibratedHeight = 0;

		public static int getOpenGLOutputFormat()
		{
			return mOpenGLOutputFormat;
		}

		public static Bitmap.Config getOpenGLBitmapConfig()
		{
			return (PixelFormat.RGB_565 == mOpenGLOutputFormat) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		}
	}

	/**
	 * First step of Globals.initialize(): reads the feature flags before anything uses them.
	 */
	public static void initInternals()
	{
		Feature.initialize();
		String appPath = getAppPath();
		if (appPath.length() > 0)
		{
			new File(appPath).mkdirs();
		}
		Log.i(TAG, "initInternals: app path " + appPath + ", tablet " + isTabletMode());
	}

	public static void initPortableLib()
	{
		if (null == mPortableLib)
		{
			mPortableLib = new CEPortableLib();
		}
	}

	public static CEPortableLib getPortableLib()
	{
		return mPortableLib;
	}

	/**
	 * The app's folder on external storage ("" when there is none).
	 */
	public static String getAppPath()
	{
		try
		{
			return StorageUtils.getAppStoragePath();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Folder of the files ResourceUtils.copyPortableLibResources copies (fonts among them).
	 */
	public static String getAppResourcesPath()
	{
		return StorageUtils.getInternalSettingsPath() + File.separator + "resources";
	}

	public static String getRecordingPath()
	{
		return StorageUtils.getRecordingPath();
	}

	public static boolean isFlatUiEnabled()
	{
		return Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue();
	}

	public static boolean isTabletMode()
	{
		Resources res = EyeTVApp.getAppResources();
		if (null == res)
		{
			return false;
		}
		Configuration configuration = res.getConfiguration();
		return configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
	}

	public static boolean isTimeshiftEnabled()
	{
		return Feature.Timeshift;
	}

	/**
	 * The platform must be allowed by the limit_platform_* resources and, unless the debug flag
	 * says otherwise, have enough CPU for the player. A CPU speed that cannot be read does not
	 * count against the device.
	 */
	public static boolean isDeviceSupported()
	{
		if (!Feature.isAllowedPlatform(Build.MANUFACTURER, Build.MODEL))
		{
			return false;
		}
		if (Feature.Debug.IgnoreCPURequirements)
		{
			return true;
		}
		int mhz = SystemUtils.getCPUSpeedMHz();
		return SystemUtils.getNumCPUCores() >= MIN_CPU_CORES && (mhz <= 0 || mhz >= MIN_CPU_MHZ);
	}

	/**
	 * True until the splash screen was shown once in this process.
	 */
	public static boolean needsSplashScreen()
	{
		return mNeedsSplashScreen;
	}

	public static void setNeedsSplashScreen(boolean needsSplashScreen)
	{
		mNeedsSplashScreen = needsSplashScreen;
	}

	/**
	 * No TextureView renderer exists, so the player always uses the SurfaceView layouts.
	 */
	public static boolean useSurfaceView()
	{
		return true;
	}

	public static boolean advancedSettingsAvailable()
	{
		return ADVANCED_SETTINGS_ENABLED == Settings.Advanced.Enabled.getValue();
	}

	/**
	 * Checks the video output for the given surface and size and keeps it as the renderer's
	 * output. Returns "!" when a SurfaceTexture is passed (the caller retries with a Surface
	 * wrapping it), "" on an unusable surface, and otherwise "&lt;w&gt;x&lt;h&gt;".
	 */
	public static String calibrateVideo(int format, boolean isSurfaceTexture, Object surface, String options, int width, int height)
	{
		if (isSurfaceTexture || surface instanceof SurfaceTexture)
		{
			return "!";
		}
		if (!(surface instanceof Surface) || !((Surface)surface).isValid() || width <= 0 || height <= 0)
		{
			return "";
		}
		Soc.mOpenGLOutputFormat = format;
		Soc.mCalibratedWidth = width;
		Soc.mCalibratedHeight = height;
		return Soc.mCalibratedWidth + "x" + Soc.mCalibratedHeight;
	}
}
