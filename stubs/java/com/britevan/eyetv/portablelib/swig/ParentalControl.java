/*
 * Stand-in for the SWIG struct ParentalControl of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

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
