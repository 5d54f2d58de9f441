/*
 * Stand-in for the SWIG vector LongVector of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class LongVector
{
	private final ArrayList<Long> mItems = new ArrayList<Long>();

	public void add(long value)
	{
		mItems.add(value);
	}

	public long get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
