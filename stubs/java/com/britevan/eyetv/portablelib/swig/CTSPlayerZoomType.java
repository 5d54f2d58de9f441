/*
 * Stand-in for the SWIG enum CTSPlayerZoomType of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum CTSPlayerZoomType
{
	kZoomType1x,
	kZoomType15x,
	kZoomType2x,
	kZoomTypeBlackBars,
	kZoomTypeNoBlackBars;

	public final int swigValue()
	{
		return ordinal();
	}
}
