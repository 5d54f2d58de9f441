/*
 * Stand-in for the SWIG enum tCESystemType of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum tCESystemType
{
	kCESystemType_DVBT,
	kCESystemType_DVBS;

	public final int swigValue()
	{
		return ordinal();
	}
}
