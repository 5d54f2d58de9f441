/*
 * Stand-in for the SWIG struct StartStopService of the native portable library (not available):
 * an audience-measurement start or stop of a service.
 */
package com.britevan.eyetv.portablelib.swig;

public class StartStopService
{
	private int mStartOrStop;
	private String mNetworkType = "";
	private String mChannelName = "";

	public void setStartOrStop(int startOrStop)
	{
		mStartOrStop = startOrStop;
	}

	public void setNetworkType(String networkType)
	{
		mNetworkType = networkType;
	}

	public void setChannelName(String channelName)
	{
		mChannelName = channelName;
	}

	@Override
	public String toString()
	{
		return (mStartOrStop == 1 ? "start " : "stop ") + mNetworkType + " " + mChannelName;
	}
}
