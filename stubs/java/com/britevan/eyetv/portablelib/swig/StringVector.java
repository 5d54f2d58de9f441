/*
 * Stand-in for the SWIG vector StringVector of the native portable library (not available).
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.ArrayList;

public class StringVector
{
	private final ArrayList<String> mItems = new ArrayList<String>();

	public void add(String value)
	{
		mItems.add(value);
	}

	public String get(int i)
	{
		return mItems.get(i);
	}

	public int size()
	{
		return mItems.size();
	}
}
