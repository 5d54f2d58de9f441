/*
 * Lets the user choose a channel list for FavoritesChannelsActivity, showing device initialization
 * progress until the device reports INITIALIZED. Once initialized, zero lists go to the
 * device-gone handling, a single list is opened directly, and several lists are shown as rows
 * whose ids are their list indexes. Clicking a row sets the global active list and opens the
 * channel fragment, or GuideActivity for guide mode on a tablet with fullscreen EPG. The UI mode
 * comes in under FavoritesChannelsActivity.UI_MODE and is passed on unchanged.
 */
package com.britevan.eyetv.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

import java.util.ArrayList;

public class FavoritesListActivity extends FragContainer
{

    public FavoritesListActivity()
    {
        // Passes the same container layout, slot id and this file's Fragment class to
        // FragContainer as FavoritesChannelsActivity does.
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Fragment
    //
    ///////////////////////////////////////////////////////////////////////////////

    public static class Fragment extends BasicFragment implements StdList.OnClickListener
    {
        
        public Fragment()
        {
            super(Config.isFlatUiEnabled() ? R.layout.frag_favorites_list_flat : R.layout.frag_favorites_list);
        }

        /*
         * Member
         */
        protected StdList mList;
        /**
         * Read in onCreate with 0 (playback) as default; it sets the action bar colour selector
         * and is forwarded in every bundle this screen builds.
         */
        protected int mUiMode = 0;

        /**
         * Both are assigned in initializeUi and used without null checks by showProgress and
         * updateProgressBar.
         */
        private ProgressBar mProgress;
        private TextView mProgressText;

        ///////////////////////////////////////////////////////////////////////////////
        //
        // OnCreate
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            mUiMode = BundleUtils.getInt(savedInstanceState, this, FavoritesChannelsActivity.UI_MODE, 0);
        }

        @Override
        public void onResume()
        {
            super.onResume();

            if(mEyeTVDevice == null)
            {
                // should never happen
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
                return;
            }
            
            // Rechecked on every resume, so the screen moves on if the device finished
            // initializing while it was in the background.
            updateUi();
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

            // Unlike the channel screen, the back button here depends only on tablet mode and the
            // caption is always the device name.
            boolean bShowBackButton = !Config.isTabletMode();
            
            String strActionBarCaption = "";
            if(mEyeTVDevice != null)
            {
                strActionBarCaption = mEyeTVDevice.getDeviceName();
            }

            setTopBarBackButtonVisible(bShowBackButton);
            setTopBarCaption(strActionBarCaption);
            FlatUiUtils.updateFlatUiActionBar(this, bShowBackButton, false,
                                              strActionBarCaption,
                                              mUiMode == FavoritesChannelsActivity.UI_MODE_PLAYVIEW ? 1 : 3,
                                              null);

            // setup UI includes
            mProgress = (ProgressBar) findViewById(R.id.channel_progress);
            mProgressText = (TextView) findViewById(R.id.progress_bar_title);
            // The list is not filled here; updateUi fills it from onResume, and so does the
            // initialization callback.
            mList = new StdList(getActivity(),
                                new SubviewLookup(this),
                                R.id.stdlist, this);

        }

        @Override
        public void updateUi()
        {
            super.updateUi();

            if(mEyeTVDevice == null)
            {
                // should never happen
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
                return;
            }

            // Before INITIALIZED, progress is shown. The same state is passed as old and new, so
            // updateProgressBar keeps the caption showProgress just set and only moves the bar.
            int initializationState = mEyeTVDevice.getInitializationState();

            if(initializationState < EyeTVDevice.InitializationState.INITIALIZED) 
            {
                showProgress(true, EyeTVDevice.InitializationState.getInitializationStateString(initializationState));
                updateProgressBar(initializationState,
                                  initializationState,
                                  mEyeTVDevice.getInitializationProgress(),
                                  mEyeTVDevice.getInitializationProgressTotal());
            }
            else
            {
                setupFavoritesList();
            }
        }
        
        /**
         * Picks what to show from the number of channel lists in Globals. A single list is made
         * active and opened with index 0, unless tablet mode, fullscreen EPG and guide mode all
         * hold, in which case nothing is opened here.
         */
        private void setupFavoritesList()
        {
            if(Globals.getChannelListsCount() <= 0)
            {
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
                return;
            }
            
            if(1 == Globals.getChannelListsCount())
            {
                // only one channel list -> start favorites channels view
                Globals.setChannelList(Globals.getChannelList(0));

                // start favorites channels activity
                if((Config.isTabletMode() == false) ||
                   (Feature.EpgFullscreen == false) ||
                   (FavoritesChannelsActivity.UI_MODE_EPG != mUiMode))
                {
                    Bundle bundle = FavoritesChannelsActivity.getBundle(mUiMode, /* channel list index */0);
                    ActivityUtils.startFragment(getFragmentContainer(), FavoritesChannelsActivity.class, bundle, 0, 1);
                }
            }
            else
            {
                // Classic row style; the flat UI swaps the layout, sets the second resource to 0
                // and takes the row background from the theme.
                int mainLayout = R.layout.listitem_satellite;
                int textColor = R.drawable.chevron;
                int background = 0;

                if(Config.isFlatUiEnabled())
                {
                    mainLayout = R.layout.listitem_satellite_flat;
                    textColor = 0;
                    // getResourceId yields 0 when the theme does not set the attribute; the
                    // TypedArray is recycled right after reading.
                    TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.uiFavoritesListItemSatellites});
                    background = a.getResourceId(0, 0);
                    a.recycle();
                }

                // multiple channel lists available -> show favorites lists
                ArrayList<ListItem> listItems = new ArrayList<ListItem>();
                // Each row is given the loop index i, which onItemClicked reads back from the row
                // id as the list index; a null list still gets a row, with an empty caption.
                for(int i = 0; i < Globals.getChannelListsCount(); i++)
                {
                    String caption = "";
                    ChannelList channelList = Globals.getChannelList(i);
                    if(channelList != null)
                    {
                        caption = channelList.getCaption();
                    }
                    listItems.add(new SimpleTextItem(mainLayout,
                                                     i, 
                                                     caption,
                                                     background,
                                                     textColor));
                }

                // Hides the progress views and cleans the list before setupStdList fills it.
                showProgress(false, "");

                // pass to list
                mList.setupStdList(listItems,
                                   1,
                                   0);
            }
        }

        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for List Item - OnClickListener
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onItemClicked(ListItem item, View view)
        {
            // get selected channel list item
            if(item.getId() != -1L)
            {
                // The row id is the list index as a long, cast to int; -1 is excluded by the check
                // above.
                int channelListIndex = (int)(item.getId());
                // set active channel list
                Globals.setChannelList(Globals.getChannelList(channelListIndex));

                // One bundle serves both targets: the mode and the chosen list index.
                Bundle bundle = FavoritesChannelsActivity.getBundle(mUiMode, channelListIndex);

                // check if on a large screen the EPG view should be shown fullscreen
                if(((FavoritesChannelsActivity.UI_MODE_EPG == mUiMode) &&
                    (true == Config.isTabletMode()) &&
                    (true == Feature.EpgFullscreen)))
                {
                    // Guide mode on a tablet with fullscreen EPG opens a separate GuideActivity
                    // instead of placing the channel fragment in this container.
                    ActivityUtils.startActivity(getActivity(), GuideActivity.class, bundle, 0);
                }
                else
                {
                    ActivityUtils.startFragment(getFragmentContainer(), FavoritesChannelsActivity.class, bundle, 0, 0);
                }
            }
        }


        ///////////////////////////////////////////////////////////////////////////////
        //
        // Event Implementation for List Item - OnLongClickListener
        //
        ///////////////////////////////////////////////////////////////////////////////

        @Override
        public boolean onItemLongClick(ListItem item, View view)
        {
            // required for OnLongClickListener
            return false;
        }
        
        ///////////////////////////////////////////////////////////////////////////////
        //
        // Progress UI helper
        //
        ///////////////////////////////////////////////////////////////////////////////
        
        private void updateProgressBar(int previousInitializationState,
                                       int newInitializationState,
                                       int progress,
                                       int progressTotal)
        {
            // The caption is rewritten only on a real state change and never to the INITIALIZED
            // text; the bar moves only when the total is positive, so a total of 0 leaves the
            // previous value.
            if(mEyeTVDevice != null)
            {
                if((previousInitializationState != newInitializationState) &&
                   (newInitializationState != EyeTVDevice.InitializationState.INITIALIZED))
                {
                    mProgressText.setText(EyeTVDevice.InitializationState.getInitializationStateString(newInitializationState));
                }

                if( progressTotal > 0)
                {
                    mProgress.setMax(progressTotal);
                    mProgress.setProgress(progress);
                }
            }
        }

        private void showProgress(boolean show, String captionText)
        {
            mProgressText.setText(captionText);

            // In the classic UI an in-progress state shows an empty list with no status text; in
            // every other case the list is cleaned.
            if((show) && (!Config.isFlatUiEnabled()))
            {
                mList.setupEmptyList("");
            }
            else
            {
                mList.cleanList();
            }

            // INVISIBLE rather than GONE keeps their space in the layout.
            mProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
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

            // Progress follows every state report, and the list is built as soon as INITIALIZED
            // arrives, without waiting for a resume.
            updateProgressBar(previousInitializationState,
                              initializationState,
                              initializationProgress,
                              initializationProgressTotal);

            if(initializationState == EyeTVDevice.InitializationState.INITIALIZED)
            {
                setupFavoritesList();
            }
        }
        
        @Override
        public void onEyeTVDeviceRemoved(boolean selectedDevice)
        {
            super.onEyeTVDeviceRemoved(selectedDevice);
            
            // Only removal of the selected device leaves this screen.
            if(true == selectedDevice)
            {
                ActivityUtils.handleDeviceGone(getFragmentContainer(), mUiMode);
            }
        }

    }

}
