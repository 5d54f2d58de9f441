/*
 * Compares the device's Build.VERSION.SDK_INT with an API level; the two checks always give
 * opposite answers.
 */
package com.britevan.eyetv.utils;

import android.os.Build;

public class ApiLevel
{
	public static boolean isEqualOrAbove(int apiLevel)
	{
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	public static boolean isBelow(int apiLevel)
	{
		return Build.VERSION.SDK_INT < apiLevel;
	}
}
