/*
 * Stand-in for the SWIG vector IntVector of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class IntVector
{
	private final ArrayList<Integer> mItems = new ArrayList<Integer>();

	public void add(int value)
	{
		mItems.add(value);
	}

	public int get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
