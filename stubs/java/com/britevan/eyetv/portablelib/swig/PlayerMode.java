package com.britevan.eyetv.portablelib.swig;

/**
 * Stand-in for the SWIG enum PlayerMode of the native portable library (not available).
 */
public enum PlayerMode
{
	PLAYERMODE_WATCH,
	PLAYERMODE_PLAYBACK;

	public final int swigValue()
	{
		return ordinal();
	}
}
