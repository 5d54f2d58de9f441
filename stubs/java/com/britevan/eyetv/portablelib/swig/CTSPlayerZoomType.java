package com.britevan.eyetv.portablelib.swig;

/**
 * Stand-in for the SWIG enum CTSPlayerZoomType of the native portable library (not available).
 */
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
