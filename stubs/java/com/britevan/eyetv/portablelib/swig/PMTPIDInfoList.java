/*
 * Stand-in for the SWIG vector PMTPIDInfoList of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class PMTPIDInfoList
{
	private final ArrayList<PMTPIDInfo> mItems = new ArrayList<PMTPIDInfo>();

	public void add(PMTPIDInfo value)
	{
		mItems.add(value);
	}

	public PMTPIDInfo get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
