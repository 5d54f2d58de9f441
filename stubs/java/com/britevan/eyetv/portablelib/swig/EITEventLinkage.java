/*
 * Stand-in for the SWIG struct EITEventLinkage of the native portable library (not available): a
 * link from an EPG event to another service.
 */
package com.britevan.eyetv.portablelib.swig;

public class EITEventLinkage
{
	private String mLabel = "";
	private int mSid;
	private int mTsid;
	private int mOnid;

	public String getLabel()
	{
		return mLabel;
	}

	public void setLabel(String label)
	{
		mLabel = label;
	}

	public int getSid()
	{
		return mSid;
	}

	public void setSid(int sid)
	{
		mSid = sid;
	}

	public int getTsid()
	{
		return mTsid;
	}

	public void setTsid(int tsid)
	{
		mTsid = tsid;
	}

	public int getOnid()
	{
		return mOnid;
	}

	public void setOnid(int onid)
	{
		mOnid = onid;
	}
}
