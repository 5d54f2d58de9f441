/*
 * Stand-in for the SWIG enum TSPESType of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public enum TSPESType
{
	tsPESType_Unknown,
	tsPESType_H264,
	tsPESType_Audio,
	tsPESType_Audio4,
	tsPESType_AAC,
	tsPESType_AAC_lowres,
	tsPESType_AC3,
	tsPESType_AC3Plus,
	tsPESType_DRAAudio,
	tsPESType_Subtitles,
	tsPESType_ARIBText,
	tsPESType_Unsupported;

	public final int swigValue()
	{
		return ordinal();
	}
}
