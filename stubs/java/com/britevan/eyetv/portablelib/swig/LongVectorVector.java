/*
 * Stand-in for the SWIG vector LongVectorVector of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class LongVectorVector
{
	private final ArrayList<LongVector> mItems = new ArrayList<LongVector>();

	public void add(LongVector value)
	{
		mItems.add(value);
	}

	public LongVector get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
