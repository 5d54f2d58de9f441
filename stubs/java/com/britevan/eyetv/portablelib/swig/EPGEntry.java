/*
 * Stand-in for the SWIG proxy EPGEntry of the native portable library (not available): one event
 * of the EPG store. CEPortableLib.getEPGForChannel hands events out as pointers; an owning proxy
 * takes its event out of the handle table.
 */
package com.britevan.eyetv.portablelib.swig;

public class EPGEntry
{
	static final class Data
	{
		String title = "";
		String shortDescription = "";
		String longDescription = "";
		long start;
		long end;
		int category;
		EpgLinkageVector linkages = new EpgLinkageVector();
	}

	private final Data mData;

	public EPGEntry(long cPtr, boolean cMemoryOwn)
	{
		Object obj = cMemoryOwn ? Handles.take(cPtr) : Handles.get(cPtr);
		mData = (obj instanceof Data) ? (Data) obj : new Data();
	}

	public String getTitle()
	{
		return mData.title;
	}

	public String getShortDescription()
	{
		return mData.shortDescription;
	}

	public String getLongDescription()
	{
		return mData.longDescription;
	}

	public long getStartTimeUTC()
	{
		return mData.start;
	}

	public long getEndTimeUTC()
	{
		return mData.end;
	}

	public int getCategory()
	{
		return mData.category;
	}

	public EpgLinkageVector getLinkageList()
	{
		return mData.linkages;
	}
}
