package com.britevan.eyetv.portablelib;

import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.ChannelUtils;

import java.util.ArrayList;

/**
 * A list of channels as one scan or one satellite position produced it, with its caption and the
 * cached UI rows.
 */
public class ChannelList
{
	private final ArrayList<Channel> mChannels = new ArrayList<Channel>();
	private String mCaption = "";
	private int mOrbitalPosition = 0;
	private int mScanIndex = 0;
	private ListItem[] mUiListItems = null;

	/** A channel that wraps no stored channel (a stored entry that could not be read) is dropped. */
	public void addChannel(Channel channel)
	{
		if (channel != null && channel.getStoredChannel() != null)
			mChannels.add(channel);
	}

	public Channel getChannel(int index)
	{
		if (index < 0 || index >= mChannels.size())
			return null;
		return mChannels.get(index);
	}

	public int getCount()
	{
		return mChannels.size();
	}

	public ArrayList<Channel> getChannels()
	{
		return mChannels;
	}

	public int getIndexForChannel(Channel channel)
	{
		return mChannels.indexOf(channel);
	}

	public String getCaption()
	{
		return mCaption;
	}

	public void setCaption(String caption)
	{
		mCaption = (caption == null) ? "" : caption;
	}

	public int getOrbitalPosition()
	{
		return mOrbitalPosition;
	}

	public void setOrbitalPosition(int orbitalPosition)
	{
		mOrbitalPosition = orbitalPosition;
	}

	public int getScanIndex()
	{
		return mScanIndex;
	}

	public void setScanIndex(int scanIndex)
	{
		mScanIndex = scanIndex;
	}

	public void updateBroadcasterIcon(String countryCode)
	{
		for (Channel channel : mChannels)
			channel.updateBroadcasterIcon(countryCode);
	}

	/** Rebuilds the cached rows; without force only when none are cached or the count changed. */
	public void updateUiListItems(boolean force)
	{
		if (!force && mUiListItems != null && mUiListItems.length == mChannels.size())
			return;
		boolean physicalNumbers = !usesLogicalChannelNumbers();
		ListItem[] items = new ListItem[mChannels.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = ChannelUtils.createListItem(mChannels.get(i), physicalNumbers, true, true);
		mUiListItems = items;
	}

	public ListItem[] getUiListItems()
	{
		if (mUiListItems == null)
			updateUiListItems(true);
		return mUiListItems;
	}

	/** True when the broadcast gives channel numbers (a major number above 0). */
	public boolean usesLogicalChannelNumbers()
	{
		for (Channel channel : mChannels)
		{
			if (channel.getChannelNumberMajor() > 0)
				return true;
		}
		return false;
	}

	public void cleanScreenShots()
	{
		for (Channel channel : mChannels)
			channel.cleanScreenShot();
	}
}
