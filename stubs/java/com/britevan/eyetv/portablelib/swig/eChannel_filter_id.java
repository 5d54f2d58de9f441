/*
 * Stand-in for the SWIG enum eChannel_filter_id of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum eChannel_filter_id
{
	kChannel_filter_hd_h264;

	public final int swigValue()
	{
		return ordinal();
	}
}
