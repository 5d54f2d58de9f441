package com.britevan.eyetv.utils;

import android.app.Activity;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ListItemChannel;
import com.britevan.eyetv.ui.controls.flat.FlatItemChannel;

import java.util.HashSet;
import java.util.Set;

/**
 * Channel numbers for display and the list rows of channels.
 */
public class ChannelUtils {

    /**
     * Sets the number each channel shows. Without logical channel numbers it is the position in
     * the list (1, 2, 3...). With them, each channel keeps its logical number; a channel without
     * one, or with a number an earlier channel already shows, gets the next number above the
     * highest in the list.
     */
    public static void updateDisplayChannelNumbers(ChannelList channelList) {
        if (channelList == null)
            return;

        if (!channelList.usesLogicalChannelNumbers()) {
            for (int i = 0; i < channelList.getCount(); i++) {
                Channel channel = channelList.getChannel(i);
                channel.setDisplayChannelNumber(i + 1);
                channel.setDisplayChannelNumberMinor(0);
            }
            return;
        }

        int highest = 0;
        for (int i = 0; i < channelList.getCount(); i++)
            highest = Math.max(highest, channelList.getChannel(i).getChannelNumberMajor());

        Set<Long> used = new HashSet<Long>();
        for (int i = 0; i < channelList.getCount(); i++) {
            Channel channel = channelList.getChannel(i);
            int major = channel.getChannelNumberMajor();
            int minor = Math.max(0, channel.getChannelNumberMinor());
            if (major <= 0 || !used.add(((long) major << 16) + minor)) {
                major = ++highest;
                minor = 0;
                used.add((long) major << 16);
            }
            channel.setDisplayChannelNumber(major);
            channel.setDisplayChannelNumberMinor(minor);
        }
    }

    /**
     * The row of a channel with its current programme (and the next one if asked): a FlatItemChannel
     * in the flat UI, else a ListItemChannel. The channel is the row's extra object.
     */
    public static ListItem createListItem(Channel channel, boolean showPhysicalNumber, boolean showNextEvent, boolean showEpgBar) {
        ListItem item;
        if (Config.isFlatUiEnabled())
            item = new FlatItemChannel(channel, showPhysicalNumber, channel.getEpgCurrent(), showNextEvent ? channel.getEpgNext() : null, showEpgBar);
        else
            item = new ListItemChannel(channel, showPhysicalNumber, channel.getEpgCurrent(), showNextEvent ? channel.getEpgNext() : null);
        item.setExtraObject(channel);
        return item;
    }

    /**
     * One row per channel of the list, for the player's channel popup.
     */
    public static ListItem[] createListItemsForPopup(Activity activity, ChannelList channelList) {
        ListItem[] items = new ListItem[channelList.getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = createListItem(channelList.getChannel(i), !channelList.usesLogicalChannelNumbers(), true, false);
        return items;
    }
}
