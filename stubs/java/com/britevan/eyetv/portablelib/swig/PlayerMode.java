/*
 * Stand-in for the SWIG enum PlayerMode of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum PlayerMode
{
	PLAYERMODE_WATCH,
	PLAYERMODE_PLAYBACK;

	public final int swigValue()
	{
		return ordinal();
	}
}
