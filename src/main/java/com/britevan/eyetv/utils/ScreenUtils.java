/*
 * Reads the display metrics of the app's resources, either to log them or to return the pixel
 * width and height as a rectangle anchored at 0,0.
 */
package com.britevan.eyetv.utils;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;

public class ScreenUtils
{
	private static final String TAG = "ScreenUtils";

	public static void printDisplaySize()
	{
		DisplayMetrics metrics = EyeTVApp.getAppResources().getDisplayMetrics();
		// density is the dp-to-pixel factor, densityDpi divided by 160; a 320 dpi screen logs
		// 2.00.
		Log.i(TAG, String.format("display %dx%d px, density %.2f (%d dpi), smallest width %d dp",
				metrics.widthPixels, metrics.heightPixels, metrics.density, metrics.densityDpi,
				EyeTVApp.getAppResources().getConfiguration().smallestScreenWidthDp));
	}

	/**
	 * The app's visible screen area in pixels, in its current orientation.
	 */
	public static Rect getVisibleScreenSize()
	{
		DisplayMetrics metrics = EyeTVApp.getAppResources().getDisplayMetrics();
		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}
}
