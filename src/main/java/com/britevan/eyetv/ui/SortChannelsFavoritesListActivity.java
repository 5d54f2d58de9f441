/*
 * Lists every channel list known to Globals with its caption and channel count, and opens
 * SortChannelsActivity for the list the user taps. Each row's id is the list's index in Globals,
 * and onItemClicked passes that id on unchanged, so ids stay correct even when a null list is
 * skipped. The rows are rebuilt on resume and when the device finishes initializing. The screen
 * closes when there is no device or when the device is removed.
 */
package com.britevan.eyetv.ui;

import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;

public class SortChannelsFavoritesListActivity extends FragContainer 
{

	public SortChannelsFavoritesListActivity()
	{
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

    public static class Fragment extends BasicFragment implements StdList.OnClickListener
    {
        public Fragment()
        {
            // Picks the flat or classic standard list layout at construction time.
            super(Config.isFlatUiEnabled() ? R.layout.frag_stdlist_flat : R.layout.frag_stdlist);
        }

        protected StdList mList;

        @Override
        public void initializeUi()
        {
            super.initializeUi();

            setTopBarCaption(R.string.settings_edit_channel_list);
            setTopBarBackButtonVisible(true);
            FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.settings_edit_channel_list), 5, null);

            // mList is created here, so updateUi can only run after initializeUi.
            mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
        }

        @Override
        public void updateUi()
        {
            ArrayList<ListItem> items = new ArrayList<ListItem>();

            // With no lists yet, a single loading row with id -1 is shown.
            if (Globals.getChannelListsCount() <= 0)
            {
                items.add(SimpleTextItemTiled.createItem(-1, 
                    getString(R.string.channels_loading_status), 
                    true, 0, 0, false));
            }
            else
            {
                for (int i = 0; i < Globals.getChannelListsCount(); ++i)
                {
                    ChannelList channelList = Globals.getChannelList(i);
                    if (channelList != null)
                    {
                        // Uses the Globals index i as the row id; the value text is the channel
                        // count followed by the channel label, for example 12 and then the label.
                        items.add(DoubleTextItemTiled.createItem(
                            i, R.drawable.chevron, R.id.label, R.id.value,
                            channelList.getCaption(), 
                            String.format("%d %s", 
                                channelList.getCount(), 
                                getString(R.string.settings_section_channel)), 
                            true));
                    }
                }
            }

            // Replaces the whole list content on each call, so repeated updates do not pile up
            // rows.
            mList.setupStdList(items, ListViewUtils.updateViewTypes(items), 0);
        }

        @Override
        public void onResume()
        {
            super.onResume();

            // Without a device, the screen closes instead of building its rows.
            if (mEyeTVDevice == null)
            {
                finish();
            }
            else
            {
                updateUi();
            }
        }
        
        @Override
        public void onItemClicked(ListItem p_item, View p_view)
        {
            // Negative ids belong to the loading placeholder and open nothing.
            if (p_item.getId() < 0)
            {
                return;
            }

            SortChannelsActivity.Fragment.startWithListIndex(getFragmentContainer(), (int)p_item.getId());
        }

        @Override
        public boolean onItemLongClick(ListItem p_item, View p_view)
        {
            return false;
        }

        @Override
        public void CEDeviceInitializationStateUpdate(EyeTVDevice p_device,
                                                      final int   oldState,
                                                      final int   newState,
                                                      final int   progress,
                                                      final int   total)
        {
            super.CEDeviceInitializationStateUpdate(p_device, oldState, newState, progress, total);
            // 3: device initialization finished
            if (newState == EyeTVDevice.InitializationState.INITIALIZED)
            {
                updateUi();
            }
        }

        @Override
        public void onEyeTVDeviceRemoved(boolean p_gotRemoved)
        {
            super.onEyeTVDeviceRemoved(p_gotRemoved);
            // Closes the screen only when the device was actually removed.
            if (p_gotRemoved == true)
            {
                finish();
            }
        }
    }

}
