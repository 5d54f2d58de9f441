/*
 * Stand-in for the SWIG enum eCEGenericDeviceResult of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum eCEGenericDeviceResult
{
	kCEGenericDeviceResultOK,
	kCEGenericDeviceResultError,
	kCEGenericDeviceResultNotOwning;

	public final int swigValue()
	{
		return ordinal();
	}
}
