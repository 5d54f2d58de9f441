/*
 * Stand-in for the SWIG struct CTSPlayerInformation of the native portable library (not
 * available): the player's counters, filled by CEGenericDevice.playerGetInformation.
 */
package com.britevan.eyetv.portablelib.swig;

/**
 * Holds the player's counters and flags in package-private fields that code in this package sets
 * directly; each getter returns its field as is, and both stream types start as tsPESType_Unknown.
 */
public class CTSPlayerInformation
{
	long mReceivedBytes;
	long mReceivedVideoBytes;
	long mReceivedAudioBytes;
	long mReceivedEncryptedBytes;
	long mDecodedVideoFrames;
	long mPacketsToSend;
	long mPacketsSent;
	int mBlocksRetryCount;
	int mTunerLocked;
	int mTunerAntennaError;
	boolean mIsRecording;
	boolean mErtSeen;
	boolean mCannotPlayOnThisDevice;
	boolean mCannotDecrypt;
	boolean mIsEncrypted;
	TSPESType mAudioStreamType = TSPESType.tsPESType_Unknown;
	TSPESType mVideoStreamType = TSPESType.tsPESType_Unknown;

	public long getReceivedBytes()
	{
		return mReceivedBytes;
	}

	public long getReceivedVideoBytes()
	{
		return mReceivedVideoBytes;
	}

	public long getReceivedAudioBytes()
	{
		return mReceivedAudioBytes;
	}

	public long getReceivedEncryptedBytes()
	{
		return mReceivedEncryptedBytes;
	}

	public long getDecodedVideoFrames()
	{
		return mDecodedVideoFrames;
	}

	public long getPacketsToSend()
	{
		return mPacketsToSend;
	}

	public long getPacketsSent()
	{
		return mPacketsSent;
	}

	public int getBlocksRetryCount()
	{
		return mBlocksRetryCount;
	}

	public int getTunerLocked()
	{
		return mTunerLocked;
	}

	public int getTunerAntennaError()
	{
		return mTunerAntennaError;
	}

	public boolean getIsRecording()
	{
		return mIsRecording;
	}

	public boolean getErtSeen()
	{
		return mErtSeen;
	}

	public boolean getCannotPlayOnThisDevice()
	{
		return mCannotPlayOnThisDevice;
	}

	public boolean getCannotDecrypt()
	{
		return mCannotDecrypt;
	}

	public boolean getIsEncrypted()
	{
		return mIsEncrypted;
	}

	public TSPESType getAudioStreamType()
	{
		return mAudioStreamType;
	}

	public TSPESType getVideoStreamType()
	{
		return mVideoStreamType;
	}
}
