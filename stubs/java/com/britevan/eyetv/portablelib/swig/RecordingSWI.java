/*
 * Stand-in for the SWIG handle RecordingSWI of the native portable library (not available): a
 * stored recording, i.e. the recording file the stand-in device wrote.
 */
package com.britevan.eyetv.portablelib.swig;

public class RecordingSWI
{
	private final String mFilePath;

	public RecordingSWI(String filePath)
	{
		mFilePath = filePath;
	}

	public String getFilePath()
	{
		return mFilePath;
	}
}
