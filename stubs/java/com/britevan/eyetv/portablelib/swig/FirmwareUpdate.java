/*
 * Stand-in for the SWIG struct FirmwareUpdate of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

public class FirmwareUpdate
{
	private final boolean mRequired;
	private final String mOldVersion;
	private final String mNewVersion;

	FirmwareUpdate(boolean required, String oldVersion, String newVersion)
	{
		mRequired = required;
		mOldVersion = oldVersion;
		mNewVersion = newVersion;
	}

	public boolean getRequired()
	{
		return mRequired;
	}

	public String getOldVersion()
	{
		return mOldVersion;
	}

	public String getNewVersion()
	{
		return mNewVersion;
	}
}
