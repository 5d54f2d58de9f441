/*
 * Shows the channels of one channel list, picked by index, and opens a channel in playback or in
 * its programme guide, depending on a UI mode passed in the fragment arguments. The outer activity
 * only supplies the container and the argument bundle; the nested Fragment does the work. Once the
 * list is filled, current/next EPG data is requested for channels near the visible rows.
 * Collection pauses while the list scrolls and is requested again when scrolling stops or the
 * search text changes, and each completed channel has its row text rebuilt through the handler.
 * Collection starts in onResume or when the device reports INITIALIZED, and stops in onPause or
 * when the selected device is removed.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.service.EpgCollector;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ListItemChannel;
import com.britevan.eyetv.ui.controls.flat.FlatItemChannel;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.ChannelUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.UIUtils;

public class FavoritesChannelsActivity extends FragContainer
{
    public FavoritesChannelsActivity()
    {
        // Passes the shared container layout, its fragment slot id and the nested Fragment class
        // up to FragContainer.
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    /**
     * Argument key for the mode that decides what a channel click does: UI_MODE_PLAYVIEW opens
     * playback and UI_MODE_EPG opens the guide list; onItemClicked acts on no other value.
     */
    public final static String UI_MODE = "UiMode";
    public final static int UI_MODE_PLAYVIEW = 0;
    public final static int UI_MODE_EPG = 1;

    /**
     * CHANNELLIST_INDEX selects the list in Globals; CHANNEL_INDEX is only written into the bundle
     * handed to PlayViewActivity and is not read in this file.
     */
    public final static String CHANNELLIST_INDEX = "channellist_index";
    public final static String CHANNEL_INDEX = "channel_index";

    /**
     * Builds the arguments that Fragment.onCreate reads back under the same keys;
     * FavoritesListActivity uses it to open this screen. It carries no channel index.
     */
    public static Bundle getBundle(int uiMode, int channelListIndex)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(UI_MODE, uiMode);
        bundle.putInt(CHANNELLIST_INDEX, channelListIndex);
        return bundle;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Fragment
    //
    ///////////////////////////////////////////////////////////////////////////////

    public static class Fragment extends BasicFragment implements StdList.OnClickListener,
                                                                  AbsListView.OnScrollListener,
                                                                  EpgCollector.EpgCollectorEventHandler
    {

        private static final String TAG = "EPG FavoritesChannels";

        public Fragment()
        {
            // The layout is picked once, when the fragment is constructed, from the flat UI
            // setting; only the flat layout is searched for a search view in initializeUi.
            super(Config.isFlatUiEnabled() ? R.layout.frag_favorites_channels_flat : R.layout.frag_favorites_channels);
        }

        /*
         * Member
         */
        protected StdList mList;
        /**
         * Resolved from Globals by mChannelListIndex in initializeUi and may be null; updateUi and
         * startEpgCollection check for that.
         */
        protected ChannelList mChannelList;

        /**
         * Both are set in onCreate from the saved state or arguments with 0 as the default, which
         * is UI_MODE_PLAYVIEW and the first channel list.
         */
        protected int mUiMode = 0;
        protected int mChannelListIndex = 0;
        protected SearchView mSearchView = null;
        /**
         * Built with the no-argument constructor, so it is bound to the looper of the thread that
         * constructs the fragment; uiUpdateEpgForChannel posts row updates through it.
         */
        protected final Handler mHandler = new Handler();

        ///////////////////////////////////////////////////////////////////////////////
        //
        // OnCreate
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            Log.d(TAG, getClass().getName() + ": onCreate()");

            super.onCreate(savedInstanceState);

            mUiMode = BundleUtils.getInt(savedInstanceState, this, UI_MODE, 0);
            mChannelListIndex = BundleUtils.getInt(savedInstanceState, this, CHANNELLIST_INDEX, 0);
        }

        @Override
        public void onResume()
        {
            Log.d(TAG, getClass().getName() + ": onResume()");

            super.onResume();

            // Without a device nothing can be shown, so control goes to the device-gone handling
            // and no EPG collection is started.
            if(mEyeTVDevice == null)
            {
                // should never happen
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
                return;
            }
            
            // Started on every resume and stopped in onPause, so collection runs only while the
            // screen is resumed.
            startEpgCollection();
        }
        
        @Override
        public void onPause()
        {
            Log.d(TAG, getClass().getName() + ": onPause()");
            
            // mSearchView is only set in the flat UI when the layout holds a search view, hence
            // the null check; focus is dropped before the fragment pauses.
            if(mSearchView != null)
            {
                mSearchView.clearFocus();
            }
            
            // Pairs with startEpgCollection in onResume and runs before super.onPause.
            stopEpgCollection();
            
            super.onPause();
        }

        ///////////////////////////////////////////////////////////////////////////////
        //
        // Initialize/Update UI
        //
        ///////////////////////////////////////////////////////////////////////////////


        @Override
        public void initializeUi()
        {
            super.initializeUi();

            // An index with no list gives null here; the caption then stays empty and updateUi
            // shows the empty-list status.
            mChannelList = Globals.getChannelList(mChannelListIndex);

            String strActionBarCaption = "";
            boolean bShowBackButton = true;
            
            // With several lists the caption is the list's name and the back button is shown; with
            // one list the caption is the device name and the back button is hidden in tablet
            // mode.
            if(Globals.getChannelListsCount() > 1)
            {
                // multiple channel lists available -> display channel list name
                if(mChannelList != null)
                {
                    strActionBarCaption = mChannelList.getCaption();
                }

                bShowBackButton = true;
            }
            else
            {
                // only one channel list available -> display device name
                if(mEyeTVDevice != null)
                {
                    strActionBarCaption = mEyeTVDevice.getDeviceName();
                }
                bShowBackButton = !Config.isTabletMode();
            }
            setTopBarCaption(strActionBarCaption);
            setTopBarBackButtonVisible(bShowBackButton);
            // The mode argument is 1 for PLAYVIEW and 3 for any other mode; the same selector
            // picks the search plate colour further down.
            FlatUiUtils.updateFlatUiActionBar(this, bShowBackButton, true,
                                              strActionBarCaption,
                                              mUiMode == UI_MODE_PLAYVIEW ? 1 : 3,
                                              null);


            // setup UI includes
            mList = new StdList(getActivity(),
                                new SubviewLookup(this),
                                R.id.stdlist, this);
            
            // The search box is wired up only in the flat UI, whose layout holds R.id.search_view.
            if(Config.isFlatUiEnabled())
            {
                mSearchView = (SearchView)findViewById(R.id.search_view);
                if(mSearchView != null)
                {
                    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                    {
                        @Override
                        public boolean onQueryTextSubmit(String query)
                        {
                            // Submitting only hides the soft keyboard; filtering already happens
                            // on every text change.
                            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            View currentFocus = getActivity().getCurrentFocus();
                            if(currentFocus != null)
                            {
                                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }                        
                            return true;
                        }
                        
                        @Override
                        public boolean onQueryTextChange(String newText)
                        {
                            // Each keystroke refilters the adapter and refreshes EPG for the rows
                            // then visible.
                            updateSearchFilterAndEpg(newText);
                            return true;
                        }
                    });
                    
                    mSearchView.setOnCloseListener(new SearchView.OnCloseListener()
                    {
                        @Override
                        public boolean onClose()
                        {
                            // Closing the search clears the filter text; returning false leaves
                            // the SearchView's own close handling in place.
                            updateSearchFilterAndEpg("");
                            return false;
                        }
                    });

                    // Looks up the platform's search_plate view by resource name; when it is not
                    // found, the null check below skips the custom background.
                    int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                    final LinearLayout searchPlate = (LinearLayout)mSearchView.findViewById(searchPlateId);
                    if(searchPlate != null)
                    {
                        ViewTreeObserver observer = searchPlate.getViewTreeObserver();
                        // A pre-draw listener is used because the plate's size is only known after
                        // layout; it stays registered and repaints the background on each pre-draw
                        // pass that has a size.
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                        {
                            @Override
                            public boolean onPreDraw()
                            {
                                // Once the fragment is detached there is no activity to get
                                // resources from, so drawing is skipped; returning true lets the
                                // pending draw go ahead.
                                if(getActivity() == null)
                                {
                                    return true;
                                }
                                
                                final int width = searchPlate.getWidth();
                                final int height = searchPlate.getHeight();
                                // Before the first layout the size is 0, and Bitmap.createBitmap
                                // rejects a zero width or height, so this pass goes through
                                // unchanged.
                                if((height <= 0) || (width <= 0))
                                {
                                    return true;
                                }
                                
                                final int color =
                                           getResources().getColor(FlatUiUtils.getBottomColorForActionBar(mUiMode == UI_MODE_PLAYVIEW
                                                                                                   ? 1
                                                                                                   : 3));
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                                // line_height is a thickness in pixels; the frame below is a
                                // bottom line with short uprights at both ends, each 10 line
                                // heights tall.
                                int line_height = getResources().getDimensionPixelSize(R.dimen.flat_ui_action_bar_bottom_line_height);
                                
                                Paint paint = new Paint();
                                paint.setColor(color);
                                Canvas canvas = new Canvas(bitmap);
                                // Left upright: for a 48 px tall plate and a 2 px line height this
                                // is Rect(0, 28, 2, 48).
                                canvas.drawRect(new Rect(0, bitmap.getHeight() - (10 * line_height), line_height, bitmap.getHeight()), paint);
                                // Bottom line across the full width, in the same example Rect(0,
                                // 46, width, 48).
                                canvas.drawRect(new Rect(0, bitmap.getHeight() - line_height, bitmap.getWidth(), bitmap.getHeight()), paint);
                                // Right upright, mirroring the left one: Rect(width - 2, 28,
                                // width, 48) in the example.
                                canvas.drawRect(new Rect(bitmap.getWidth() - line_height, bitmap.getHeight() - (10 * line_height), bitmap.getWidth(), bitmap.getHeight()), paint);
                                UIUtils.setBackground(searchPlate, new BitmapDrawable(getResources(), bitmap));
                                
                                return true;
                            }
                        });
                    }
                }
            }
            
            // Fills the list now that mList exists; updateUi uses mList without a null check, so
            // it depends on this order.
            updateUi();
        }

        @Override
        public void updateUi()
        {
            super.updateUi();

            // Same device guard as onResume; it returns before touching mList.
            if(mEyeTVDevice == null)
            {
                // should never happen
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
                return;
            }

            // setup list content
            boolean bListPopulated = false;

            // A null list, an empty list or a list that yields no UI items all end in the
            // empty-list status below.
            if(mChannelList != null && mChannelList.getCount() > 0)
            {
                ListItem[] listItems = mChannelList.getUiListItems();
                if(listItems != null)
                {
                    // pass to list
                    mList.setupStdList(listItems,
                                       1,
                                       0);
                    
                    // listen to list scrolling -> EPG refresh trigger
                    ListView listView = mList.getView();
                    // The fragment becomes the scroll listener only once the list is populated, so
                    // scroll pauses and idle refreshes start from here; fast scroll is enabled
                    // only in the flat UI and only when the advanced setting allows it.
                    if(listView != null)
                    {
                        listView.setOnScrollListener(this);
                        if(Config.isFlatUiEnabled() && Settings.Advanced.Ui_FastScrollEnabled.getValue())
                        {
                            listView.setFastScrollEnabled(true);
                        }
                    }
                    bListPopulated = true;
                }
            }

            if(bListPopulated == false)
            {
                // setup empty list
                mList.setupEmptyList(R.string.channels_no_data_status);
            }
        }

        ///////////////////////////////////////////////////////////////////////////////
        //
        // EPG Handling
        //
        ///////////////////////////////////////////////////////////////////////////////

        private EpgCollector epgCollector;

        /**
         * Requests current/next EPG for the outdated channels around the visible rows. It returns
         * early when the feature is off, when there is no list or device, or before the device
         * reaches INITIALIZED; CEDeviceInitializationStateUpdate calls it again once that state is
         * reached.
         */
        void startEpgCollection()
        {
            if(!Feature.EpgCurrentNext)
            {
                return;
            }
            
            if(mChannelList == null || mEyeTVDevice == null || mEyeTVDevice.getInitializationState() < EyeTVDevice.InitializationState.INITIALIZED)
            {
                return;
            }

            // Defaults, used only when there is no list view: rows 0 up to but not including 20.
            int firstVisibleListItem = 0;
            int lastVisibleListItem = 20;

            ListView listView = mList.getView();

            if(listView != null)
            {
                // get visible items
                firstVisibleListItem = listView.getFirstVisiblePosition();
                lastVisibleListItem = listView.getLastVisiblePosition();

                // increase visibleItems (scroll buffer)
                lastVisibleListItem += 15;
                // Example: visible rows 10 to 18 give an end of 33, which a 25-channel list cuts
                // to 25, so rows 10 to 24 are checked. If the end is at or before the start, the
                // end becomes first + 20.
                if(lastVisibleListItem <= firstVisibleListItem)
                {
                    lastVisibleListItem = firstVisibleListItem + 20;
                }
                if(lastVisibleListItem > mChannelList.getCount())
                {
                    lastVisibleListItem = mChannelList.getCount();
                }
            }
            
            // build list of outdated channels in specific range of visible items in surrounding area
            final ChannelList mOutdatedChannels = new ChannelList();
            // Collects a new ChannelList that holds only channels not yet up to date in this
            // window, so current channels are not requested again.
            for(int i = firstVisibleListItem; i < lastVisibleListItem; i++)
            {
                Channel channel = mChannelList.getChannel(i);
                if(!channel.isEpgUptodate())
                {
                    mOutdatedChannels.addChannel(channel);
                }
            }
            // With nothing outdated, the collector is neither created nor started.
            if(mOutdatedChannels.getCount() > 0)
            {
                Log.d(TAG, String.format("EPG: start EPG collection for %d channels within <%d .. %d>",
                                         mOutdatedChannels.getCount(),
                                         firstVisibleListItem,
                                         lastVisibleListItem));

                // Created on first need and reused afterwards; stopEpgCollection and the pause
                // calls check for null because it may not exist yet.
                if(epgCollector == null)
                {
                    epgCollector = new EpgCollector();
                }

                // This fragment is the event handler, so results come back through
                // onEpgCurrentNextComplete and onNewEvents.
                epgCollector.startEpgCollection(mOutdatedChannels, this, false);
            }
        }

        /**
         * Does nothing if no collection was ever requested, since the collector is only created in
         * startEpgCollection.
         */
        void stopEpgCollection()
        {
            if(epgCollector != null)
            {
                epgCollector.stopEpgCollection();
            }
        }


        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for List Item - OnClickListener
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onItemClicked(ListItem item,
                                  View view)
        {
            // get selected channel
            Channel channel = (Channel) item.getExtraObject();
            // Rows without a Channel are ignored; the chosen list becomes the global active list
            // before either target screen opens.
            if(channel != null)
            {
                // set active channel list
                Globals.setChannelList(Globals.getChannelList(mChannelListIndex));

                Bundle intentBundle = null;
                // Only the two known modes act; with any other mode value the click only sets the
                // active list.
                switch(mUiMode)
                {
                    case UI_MODE_PLAYVIEW:
                        // start playview activity
                        intentBundle = new Bundle();
                        // PlayViewActivity gets the channel's own index, not its row position in
                        // the list.
                        intentBundle.putInt(CHANNEL_INDEX, channel.getChannelIndex());
                        ActivityUtils.startActivity(getActivity(),
                                                    PlayViewActivity.class,
                                                    intentBundle,
                                                    0);
                        break;
                    
                    case UI_MODE_EPG:
                        // The guide list gets its channel through Globals rather than through
                        // arguments, so it is set before the fragment starts.
                        Globals.setCurrentEpgChannel(channel);
                        ActivityUtils.startFragment(getFragmentContainer(), GuideListActivity.class, null, 0, 0);
                        break;
                }
            }
        }

        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for List Item - OnLongClickListener
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public boolean onItemLongClick(ListItem item,
                                       View view)
        {
            // required for OnLongClickListener
            return false;
        }

        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for List - OnScrollListener
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // With current/next EPG off, scrolling has no EPG side effects.
            if(!Feature.EpgCurrentNext)
            {
                return;
            }

            // Any non-idle state, such as touch scrolling or a fling, pauses collection. Idle
            // resumes it, refreshes rows within 15 of the visible range, then requests rows still
            // outdated around the new position.
            switch(scrollState)
            {
                case SCROLL_STATE_IDLE:
                    if(epgCollector != null)
                    {
                        epgCollector.pauseEpgCollection(false);
                    }
                    // The start may be negative and the end past the adapter's count;
                    // uiUpdateEpgOnListitem returns false for those positions.
                    uiUpdateEpgForChannelList(view.getFirstVisiblePosition() - 15,   // increase scroll buffer here...
                                              view.getLastVisiblePosition() + 15);   // increase scroll buffer here...
                    startEpgCollection();
                    break;

                default:
                    if(epgCollector != null)
                    {
                        epgCollector.pauseEpgCollection(true);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int first, int visibleCount, int totalCount)
        {
            // required for OnScrollListener
        }


        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for device - EyeTVDeviceEventHandler
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void CEDeviceInitializationStateUpdate(EyeTVDevice eyeTVDevice,
                                                        int previousInitializationState,
                                                        int initializationState,
                                                        int initializationProgress,
                                                        int initializationProgressTotal)
        {
            super.CEDeviceInitializationStateUpdate(eyeTVDevice,
                                                      previousInitializationState,
                                                      initializationState,
                                                      initializationProgress,
                                                      initializationProgressTotal);

            // Collection is retried when the device finishes initializing, since
            // startEpgCollection returns early before INITIALIZED.
            if(initializationState == EyeTVDevice.InitializationState.INITIALIZED)
            {
                startEpgCollection();
            }
        }
        
        @Override
        public void onEyeTVDeviceRemoved(boolean selectedDevice)
        {
            super.onEyeTVDeviceRemoved(selectedDevice);

            // Only removal of the selected device stops collection and leaves the screen; other
            // removals go only to the base class.
            if(true == selectedDevice)
            {
                stopEpgCollection();
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
            }
        }
          
        //////////////////////////////////////////////////////////////////////////////
        //
        // EPG handling
        //
        //////////////////////////////////////////////////////////////////////////////

        @Override
        public void onEpgCurrentNextComplete(final Channel channel)
        {
            // Called per channel whose current/next data is complete; the row is rebuilt with the
            // next event shown, whatever isEpgUptodate reports.
            uiUpdateEpgForChannel(channel);
        }

        /**
         * Event counts are not used by this screen.
         */
        @Override
        public void onNewEvents(int eventCount,
                                int newEventCount,
                                Channel channel)
        {
        }
        
        /**
         * Rebuilds one row's text from its Channel and returns true only when an existing row was
         * changed, so callers know whether to notify the adapter. Positions outside the adapter's
         * current count, rows without a channel and rows of other item types return false.
         */
        private boolean uiUpdateEpgOnListitem(final int position, final boolean bForceUpdate)
        {           
            if((position < 0) || (position >= mList.getAdapter().getCount()))
            {
                return false;
            }

            ListItem listItem = (ListItem)mList.getAdapter().getItem(position);
            Channel channel = (Channel)listItem.getExtraObject();
            if(channel == null)
            {
                return false;
            }
            
            // bDoUpdate becomes the next-event flag of the rebuilt item: forced calls set it,
            // otherwise only channels not yet up to date get it.
            boolean bDoUpdate = bForceUpdate ? true : !channel.isEpgUptodate();
            // A temporary item built with the list's options; only its text is copied into the
            // existing row, so the row object and its position are kept.
            ListItem updateListItem = ChannelUtils.createListItem(channel,
                                                /*bShowPhysicalChannelNumber*/!mChannelList.usesLogicalChannelNumbers(),
                                                                    /*bShowNextEvent*/bDoUpdate,
                                                                    /*bShowEpgBar*/true);
            // The new item is cast to the row's own class, so ChannelUtils must produce the
            // matching class for the current UI style.
            if(listItem instanceof ListItemChannel)
            {
                ((ListItemChannel)listItem).updateText((ListItemChannel)updateListItem);
                return true;
            }
            else if(listItem instanceof FlatItemChannel)
            {
                ((FlatItemChannel)listItem).updateText((FlatItemChannel)updateListItem);
                return true;
            }
            
            return false;
        }

        private void uiUpdateEpgForChannel(final Channel channel)
        {
            // Posting runs the row change and the adapter notification on the handler's thread,
            // whichever thread delivered the EPG callback.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, String.format("uiUpdateEpg() - %s", channel.toString()));

                    if(mChannelList != null)
                    {
                        // The channel's index in mChannelList is used directly as the adapter
                        // position, and the adapter is notified only if that row changed.
                        int position = mChannelList.getIndexForChannel(channel);
                        if(true == uiUpdateEpgOnListitem(position, true))
                        {
                            mList.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        /**
         * Refreshes EPG text for every position in the inclusive range and notifies the adapter
         * once at the end instead of once per row. Example: visible rows 3 to 9 arrive as -12 to
         * 24; positions below 0 or at or past the adapter count return false and are not counted.
         */
        private void uiUpdateEpgForChannelList(final int firstVisibleListItem, final int lastVisibleListItem)
        {
            int updateItemsCount = 0;
            for(int position = firstVisibleListItem; (position <= lastVisibleListItem) && (position <= mList.getAdapter().getCount()); position++)
            {
                if(true == uiUpdateEpgOnListitem(position, false))
                {
                    updateItemsCount++;
                }
            }
                
            Log.d(TAG, String.format("EPG: uiUpdateEpgForChannelList(%d...%d) - update %d items", firstVisibleListItem, lastVisibleListItem, updateItemsCount));

            if(updateItemsCount > 0)
            {
                mList.getAdapter().notifyDataSetChanged();
            }
        }

        /**
         * Applies search text: it resumes a paused collector, sets the adapter filter, then
         * refreshes EPG for rows around the visible range and requests collection. Nothing happens
         * while the list has no adapter; the close listener passes an empty string.
         */
        protected void updateSearchFilterAndEpg(final String strNewText)
        {
            ListAdapter adapter = mList.getAdapter();
            if(adapter != null)
            {
                // resume epg collection
                if(Feature.EpgCurrentNext && epgCollector != null)
                {
                    // Resumed because a scroll may have left it paused.
                    epgCollector.pauseEpgCollection(false);
                }
                
                // update search filter
                adapter.getFilter().filter(strNewText);

                // update epg content
                if(Feature.EpgCurrentNext)
                {
                    ListView listView = mList.getView();
                    if(listView != null)
                    {
                        uiUpdateEpgForChannelList(listView.getFirstVisiblePosition() - 15,
                                                  listView.getLastVisiblePosition() + 15); // increase scroll buffer here...
    
                        // start epg collection
                        startEpgCollection();
                    }
                }
            }
        }

    }
}
