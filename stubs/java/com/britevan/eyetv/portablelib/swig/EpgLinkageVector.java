/*
 * Stand-in for the SWIG vector EpgLinkageVector of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class EpgLinkageVector
{
	private final ArrayList<EITEventLinkage> mItems = new ArrayList<EITEventLinkage>();

	public void add(EITEventLinkage value)
	{
		mItems.add(value);
	}

	public EITEventLinkage get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
