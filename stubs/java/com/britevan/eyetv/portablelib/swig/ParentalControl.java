package com.britevan.eyetv.portablelib.swig;

/**
 * Stand-in for the SWIG struct ParentalControl of the native portable library (not available).
 */
public class ParentalControl
{
	private final boolean mContentRestricted;

	ParentalControl(boolean contentRestricted)
	{
		mContentRestricted = contentRestricted;
	}

	public boolean getContentRestricted()
	{
		return mContentRestricted;
	}
}
