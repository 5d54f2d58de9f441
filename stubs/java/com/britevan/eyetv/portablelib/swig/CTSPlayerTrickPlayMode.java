/*
 * Stand-in for the SWIG enum CTSPlayerTrickPlayMode of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum CTSPlayerTrickPlayMode
{
	kCTSPlayerTrickPlayMode_None,
	kCTSPlayerTrickPlayMode_Scan,
	kCTSPlayerTrickPlayMode_Scrub,
	kCTSPlayerTrickPlayMode_Skip;

	public final int swigValue()
	{
		return ordinal();
	}
}
