/*
 * Stand-in for the SWIG enum tCEGEnericDeviceTunerType of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum tCEGEnericDeviceTunerType
{
	kCEGEnericDeviceTunerTypeNone,
	kCEGEnericDeviceTunerTypeDVBT,
	kCEGEnericDeviceTunerTypeDVBS,
	kCEGEnericDeviceTunerTypeDVBC,
	kCEGEnericDeviceTunerTypeATSC,
	kCEGEnericDeviceTunerTypeISDBT,
	kCEGEnericDeviceTunerTypeCMMB;

	public final int swigValue()
	{
		return ordinal();
	}
}
