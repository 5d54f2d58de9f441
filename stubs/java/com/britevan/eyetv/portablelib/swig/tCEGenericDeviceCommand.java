/*
 * Stand-in for the SWIG enum tCEGenericDeviceCommand of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum tCEGenericDeviceCommand
{
	kCEGenericDeviceCommandSetProperty,
	kCEGenericDeviceCommandTuneToChannel;

	public final int swigValue()
	{
		return ordinal();
	}
}
