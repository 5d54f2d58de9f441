/*
 * Stand-in for the SWIG struct StoredChannelList of the native portable library (not available):
 * the channel lists as the native side stores them (channels as StoredChannelSWI pointers).
 */
package com.britevan.eyetv.portablelib.swig;

public class StoredChannelList
{
	private StringVector mCaption = new StringVector();
	private IntVector mOrbitalPosition = new IntVector();
	private IntVector mScanIndex = new IntVector();
	private LongVectorVector mChannels = new LongVectorVector();

	public void setCaption(StringVector caption)
	{
		mCaption = caption;
	}

	public StringVector getCaption()
	{
		return mCaption;
	}

	public void setOrbitalPosition(IntVector orbitalPosition)
	{
		mOrbitalPosition = orbitalPosition;
	}

	public IntVector getOrbitalPosition()
	{
		return mOrbitalPosition;
	}

	public void setScanIndex(IntVector scanIndex)
	{
		mScanIndex = scanIndex;
	}

	public IntVector getScanIndex()
	{
		return mScanIndex;
	}

	public void setChannels(LongVectorVector channels)
	{
		mChannels = channels;
	}

	public LongVectorVector getChannels()
	{
		return mChannels;
	}
}
