/*
 * Lets the user reorder the channels of one channel list in a drag-sortable list, and also delete
 * them where Feature.DeleteChannels allows. startWithListIndex passes the list index in a bundle,
 * onCreate resolves it through Globals, and setupUI builds one row per channel with the Channel
 * attached as the row's extra object. The adapter callbacks OnItemMoved and OnStopDrag reorder the
 * underlying ChannelList and refresh the shown numbers. Deletes remove the same position from both
 * the channel list and the adapter, so the two must stay in the same order. Channel indexes are
 * renumbered after every move or delete, and the channel settings are saved when the fragment is
 * destroyed.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ChannelItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.controls.flat.FlatItemSortChannel;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.ChannelUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SortChannelsActivity extends FragContainer
{
	public SortChannelsActivity()
	{
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

    public static class Fragment extends BasicFragment implements MotiveAdapter.AdapterListener
    {
        public static void startWithListIndex(FragContainer p_fragmentContainer, int p_listIndex)
        {
            Bundle bundle = new Bundle();
            // This key must match the one read back in onCreate.
            bundle.putInt("channel_list_index", p_listIndex);
            ActivityUtils.startFragment(p_fragmentContainer, SortChannelsActivity.class, bundle, 0, 0);
        }

        public Fragment()
        {
            super(Config.isFlatUiEnabled() ? R.layout.frag_stdlist_sortable_flat : R.layout.frag_stdlist_sortable);
        }

        protected DragSortListView mList;
        protected ChannelList      mChannels          = null;
        protected View             mFlatButtonDelete  = null;

        /**
         * Called when the fragment is first created.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Reads the list index through BundleUtils with 0 as default; setupUI and onPause
            // treat the resulting mChannels as possibly null.
            mChannels = Globals.getChannelList(
                BundleUtils.getInt(savedInstanceState, this, "channel_list_index", 0));
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Saves the channel settings once, when the screen is destroyed, covering every
            // earlier move and delete.
            Settings.Channels.save();
        }

        @Override
        public void onPause()
        {
            if (mChannels != null)
            {
                // Calls updateUiListItems(true) on the edited list before pausing; this is skipped
                // when no list was found.
                mChannels.updateUiListItems(true);
            }

            super.onPause();
        }

        @Override
        public void setupUI()
        {
        	String listCaption = null;
            // Falls back to the generic caption when there is no list or when its caption is null
            // or empty; the middle test assigns listCaption while checking it.
            if ( (mChannels == null)
               || (listCaption = mChannels.getCaption()) == null 
               || listCaption.length() <= 0)
            {
                listCaption = this.getString(R.string.settings_edit_channel_list);
            }

            setTopBarCaption(listCaption);
            setTopBarBackButtonVisible(true);
            FlatUiUtils.updateFlatUiActionBar(this, true, false, listCaption, 5, null);

            if (Config.isFlatUiEnabled())
            {
                // The discard button is only looked up in the flat UI, and it triggers a confirmed
                // delete of all checked rows.
                mFlatButtonDelete = findViewById(R.id.discard);

                if (mFlatButtonDelete != null)
                {
                    mFlatButtonDelete.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View p_view)
                        {
                            deleteChannels();
                        }
                    });
                }
            }
                

            mList = (DragSortListView)findViewById(R.id.stdlistSorted);

            setupChannelsList();
        }
        
        private void setupChannelsList()
        {
            Channel              channel = null;
            ListItem          item    = null;
            ArrayList<ListItem>  items   = new ArrayList<ListItem>();

            // A missing or empty list gets a single placeholder row with id -1 instead of channel
            // rows.
            if (mChannels == null || mChannels.getCount() <= 0)
            {
                items.add(SimpleTextItemTiled.createItem(
                    -1, 
                    getString(R.string.channels_no_data_status), 
                    true, 
                    0, 
                    0, 
                    false));
            }
            else
            {
                // Physical numbers are shown only when the list does not use logical channel
                // numbers.
                final boolean displayPhysicalChannelNumbers = !mChannels.usesLogicalChannelNumbers();
                // One listener instance serves every row; it identifies the row through the
                // ListItem passed to it.
                final OnRemoveClick onLeftClick = new OnRemoveClick();
    
                for (Channel channelIt : mChannels.getChannels())
                {
                    channel = channelIt;
    
                    if (Config.isFlatUiEnabled())
                    {
                        // Flat rows receive the remove listener only when deleting is enabled;
                        // otherwise null is passed.
                        item = new FlatItemSortChannel(
                            channel, 
                            displayPhysicalChannelNumbers, 
                            Feature.DeleteChannels ? onLeftClick : null);
                    }
                    else
                    {
                        // Classic rows are switched to edit mode and given the remove listener
                        // only when deleting is enabled.
                        item = new ChannelItemTiled(channel, displayPhysicalChannelNumbers);
                        if (true == Feature.DeleteChannels)
                        {
                            ((ChannelItemTiled)item).setOnLeftClickListener(onLeftClick);
                            ((ChannelItemTiled)item).setMode(ChannelItemTiled.Modes.Edit.mode());
                        }
                    }

                    // The Channel is attached to its row so updateChannelNumbersInUi can read it
                    // back later.
                    item.setExtraObject(channel);
                    items.add(item);
                };
            }

            // Passing this as listener routes drag events to OnItemMoved and OnStopDrag.
            MotiveAdapter adapter = new MotiveAdapter(getActivity(), items, this);
            mList.setAdapter(adapter);
        }
        
        @Override
        public void OnItemMoved(int p_startPosition, int p_endPosition)
        {
            Channel        channel  = null;
            // Moves the channel in the underlying list. For [A, B, C, D] and a move from 0 to 2,
            // removing A gives [B, C, D], and inserting at 2 gives [B, C, A, D].
            ArrayList<Channel> channels = mChannels.getChannels();

            channel = channels.get(p_startPosition);
            channels.remove(p_startPosition);
            channels.add(p_endPosition, channel);

            // Make sure that our channel index is correct
            updateChannelIndexesInChannelList();
        }

        private void updateChannelIndexesInChannelList()
        {
            // Make sure that our channel index is correct
            int index = 0;
            // Sets each channel's index to its current position, so after a move or delete the
            // indexes run from 0 to n-1 with no gaps.
            for (Channel channel : mChannels.getChannels())
            {
                channel.setChannelIndex(index);
                index++;
            }

            // Update the current display channel numbers if necessary.
            ChannelUtils.updateDisplayChannelNumbers(mChannels);
        }
        
        protected void updateChannelNumbersInUi()
        {
            MotiveAdapter adapter = (MotiveAdapter)mList.getInputAdapter();
            final boolean displayPhysicalChannelNumbers = !mChannels.usesLogicalChannelNumbers();

            // Row texts are rewritten only when physical numbers are shown; the adapter is
            // notified in either case.
            if (displayPhysicalChannelNumbers)
            {
                ListItem    item    = null;
                Channel channel = null;
                for (int i = 0; i < adapter.getCount(); ++i)
                {
                    item = adapter.getItem(i);

                    if (item == null)
                    {
                        continue;
                    }

                    // Rows without an attached Channel, such as the placeholder, are skipped.
                    channel = (Channel)item.getExtraObject();

                    if (channel != null)
                    {
                        if (item instanceof ChannelItemTiled)
                        {
                            ((ChannelItemTiled)item).updateText(channel, displayPhysicalChannelNumbers);
                        }
                        else if (item instanceof FlatItemSortChannel)
                        {
                            ((FlatItemSortChannel)item).updateText(channel, displayPhysicalChannelNumbers);
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();            
        }
        
        @Override
        public void OnStopDrag()
        {
            updateChannelNumbersInUi();

            // In the classic UI, the requested orientation is reset after each drag: sensor
            // portrait on phones, unspecified on tablets.
            if (Config.isFlatUiEnabled() == false)
            {
                if (Config.isTabletMode() == false)
                {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                else
                {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }

        protected void deleteChannels()
        {
            // Nothing is removed until the user confirms with the positive button.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.sort_channels_really_delete_selected_channels));
            builder.setPositiveButton(
                getString(R.string.really_delete_recording_ok_button), 
                new DialogInterface.OnClickListener()
                { 
                    @Override
                    public void onClick(DialogInterface p_dialog, int p_which)
                    { 
                        ArrayList<Channel> channels = mChannels.getChannels();
                        MotiveAdapter      adapter  = (MotiveAdapter)mList.getInputAdapter();

                        FlatItemSortChannel item = null;
                        // Walks backwards so that removing position i does not shift positions
                        // still to be visited. For checked rows 1 and 3 out of five, i = 3 is
                        // removed first, and i = 1 still points at the right row.
                        for(int i = adapter.getCount() - 1; i >= 0; --i)
                        {
                            // Casts every row to FlatItemSortChannel; this path is reached from
                            // the discard button, which is only set up in the flat UI.
                            item = (FlatItemSortChannel)adapter.getItem(i);

                            if (item.isChecked())
                            {
                                // Removes the same position from the channel list and from the
                                // adapter, which relies on both being in the same order.
                                channels.remove(i);
                                adapter.remove(item);
                            }
                        }

                        if (mFlatButtonDelete != null)
                        {
                            // No checked rows remain after the loop, so the delete button is
                            // hidden again.
                            mFlatButtonDelete.setVisibility(View.INVISIBLE);
                        }
                         

                        // Renumbers the remaining channels first, so the refreshed row texts use
                        // the new numbers.
                        updateChannelIndexesInChannelList();
                        updateChannelNumbersInUi();

                        adapter.notifyDataSetChanged();
                    } 
            }); 

            // Cancel has no listener and only closes the dialog.
            builder.setNegativeButton(getString(R.string.really_delete_recording_cancel_button), null); 
            builder.show();
        }

        private class OnRemoveClick implements ListItem.OnButtonClickListener
        {
            @Override
            public void OnButtonClick(final ListItem p_item, View p_view)
            {
                if (p_item == null)
                {
                    return;
                }

                // In the flat UI, a click only updates the discard button's visibility; the actual
                // removal happens later in deleteChannels.
                if (Config.isFlatUiEnabled())
                {
                    MotiveAdapter adapter = (MotiveAdapter)mList.getInputAdapter();
                    boolean       show    = false;

                    // Show the delete button only while at least one item
                    // is checked; stop at the first checked item.
                    for (int i = 0; i < adapter.getCount(); ++i)
                    {
                        if (((FlatItemSortChannel)adapter.getItem(i)).isChecked())
                        {
                            show = true;
                            break;
                        }
                    }

                    if (mFlatButtonDelete != null)
                    {
                        mFlatButtonDelete.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                }
                else
                {
                    // In the classic UI, the row's adapter position is used as its index in the
                    // channel list.
                    final int itemPosition =((MotiveAdapter)mList.getInputAdapter()).getPosition(p_item);
                    final ArrayList<Channel> channels = mChannels.getChannels();
                    final Channel channel = channels.get(itemPosition);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The confirmation message is formatted with the channel's name.
                    builder.setMessage(
                        String.format(
                                getString(R.string.really_delete_recording_title_fmt),
                                channel.getName()
                    ));
                    
                    builder.setPositiveButton(
                        getString(R.string.really_delete_recording_ok_button), 
                        new DialogInterface.OnClickListener()
                        { 
                            @Override
                            public void onClick(DialogInterface p_dialog, int p_which)
                            { 
                                // itemPosition was captured when the dialog opened, so this
                                // assumes the list has not changed since then.
                                channels.remove(itemPosition);
                                MotiveAdapter adapter1 = (MotiveAdapter)mList.getInputAdapter();
                                adapter1.remove(p_item);

                                // As in deleteChannels, indexes are renumbered before the row
                                // texts are refreshed.
                                updateChannelIndexesInChannelList();
                                updateChannelNumbersInUi();

                                adapter1.notifyDataSetChanged();
                            } 
                    }); 

                    builder.setNegativeButton(getString(R.string.really_delete_recording_cancel_button), null); 
                    builder.show();
                }
            }
        }
    }

}
