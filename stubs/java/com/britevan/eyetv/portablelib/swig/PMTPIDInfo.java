/*
 * Stand-in for the SWIG struct PMTPIDInfo of the native portable library (not available): one
 * elementary stream of a service. The language code is the ISO 639 code packed as
 * (c0 << 16) | (c1 << 8) | c2.
 */
package com.britevan.eyetv.portablelib.swig;

public class PMTPIDInfo
{
	private final int mPID;
	private final TSPESType mStreamType;
	private final long mLanguageCode;

	PMTPIDInfo(int pid, TSPESType streamType, String language)
	{
		mPID = pid;
		mStreamType = streamType;
		mLanguageCode = packLanguage(language);
	}

	static long packLanguage(String language)
	{
		if (language == null || language.length() != 3)
			return 0;
		return (language.charAt(0) << 16) | (language.charAt(1) << 8) | language.charAt(2);
	}

	public int getPID()
	{
		return mPID;
	}

	public TSPESType getStreamType()
	{
		return mStreamType;
	}

	public long getLanguageCode()
	{
		return mLanguageCode;
	}
}
