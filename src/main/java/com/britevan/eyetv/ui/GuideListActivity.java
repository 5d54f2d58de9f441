/*
 * Shows a scrollable program guide for the current EPG channel, one day at a time. initializeUi
 * builds the list and the date popup, then updateEpgList pulls a week of entries from Globals,
 * keeps those on the chosen day (or every entry for file streams), and places each one in
 * start-time order through checkEpgEntryExistsInList, addNewEpgItemToList and addListItem, with
 * optional AM/PM separator rows. mEpgListItems is the backing list all of these share; the StdList
 * adapter is built from it once and afterwards patched in place. Between onResume and onPause an
 * EpgCollector reports new events, which are posted to the handler thread and merged without
 * clearing. Picking a day in either date popup rebuilds the list from scratch.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.service.EpgCollector;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ListItemEpgPhoneBig;
import com.britevan.eyetv.ui.controls.ListItemEpgPhoneSmall;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.controls.flat.FlatItemEpgPhoneBig;
import com.britevan.eyetv.ui.controls.flat.FlatItemEpgPhoneSmall;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

//-----------------------------------------------------------------------------------------------

public class GuideListActivity extends FragContainer
{
    /**
     * Single full-screen fragment hosted by the container below; it receives both the collector
     * callbacks and the list clicks itself.
     */
    public static class Fragment extends BasicFragment implements EpgCollector.EpgCollectorEventHandler, StdList.OnClickListener
    {
        public static final String TAG = "EPG GuideList";

        protected StdList       mEpgList;
        protected StdListPopup  mDateFilterPopup                    = null;
        /**
         * Rows of the StdList date popup; each row's id is its day offset from today (0 today, 1
         * tomorrow, up to 6), read back on click.
         */
        protected List<SimpleTextItem> mDateFilterItems             = new ArrayList<SimpleTextItem>();
        /**
         * Day offset from today used to filter entries; 0 until the user picks another day in
         * either date popup.
         */
        protected int           mSelectedDateFilterIndex            = 0;

        /**
         * Rows in display order: EPG rows whose extra object is their EPGEntry, interleaved with
         * separator rows whose extra object is not an EPGEntry.
         */
        protected Vector<ListItem> mEpgListItems                    = new Vector<ListItem>();
        protected Channel       mSelectedChannel                    = null;
        /**
         * True while the StdList shows the empty message or has never been set up; additions then
         * only go into mEpgListItems, and the next updateEpgList builds the adapter from it with
         * setupStdList.
         */
        protected boolean       mEmptyListSetup                     = true;
        /**
         * Set when the system uses 12-hour time, and forced on for file streams in updateEpgList.
         */
        protected boolean       mAddAmPmSeparators                  = false;

        /**
         * Created on the fragment's thread; collector callbacks are posted through it before they
         * touch the list.
         */
        private final Handler   mHandler                            = new Handler();
        private EpgCollector	mEpgCollector                       = new EpgCollector();

        /**
         * Number of days offered in both date popups, today included.
         */
        static final int        NUM_DAYS_IN_POPUP                  = 7;

        static final int ITEM_VIEW_TYPE_EPG_SMALL = 0;
        static final int ITEM_VIEW_TYPE_EPG_BIG = 1;
        static final int ITEM_VIEW_TYPE_EPG_AM_PM = 2;
        static final int ITEM_VIEW_TYPE_EPG_BIGGER = 2;

        static final boolean INCLUDE_NIGHT = true;

        /**
         * Entries longer than this get the tallest flat layout (view type 2); a 90-minute show
         * qualifies, a 60-minute one does not.
         */
        static final int DURATION_BIG_ENTRY_SEC = 60*60;	// more than 60 minutes (1hr)
        /**
         * Entries of at most this length use the compact item; anything longer gets a big item
         * with a description.
         */
        static final int DURATION_SMALL_ENTRY_SEC = 30*60;	// max 30 minutes (30min)

        public
        Fragment()
        {
            // The layout is chosen from the flat UI setting once, at construction.
            super(Config.isFlatUiEnabled() ? R.layout.frag_guide_list_flat : R.layout.frag_guide_list);
        }

        @Override	// from BasicFragment
        public void
        initializeUi()
        {
            super.initializeUi();

            // Without a channel the generic guide caption stays and the date button remains
            // hidden.
            mSelectedChannel    = Globals.getCurrentEpgChannel();	// could be null

            String sectionName = getString(R.string.guide_section_name);
            if (mSelectedChannel != null)
            {
                sectionName = mSelectedChannel.getName();
                setTopBarNextButtonCaption(R.string._common_date);
                setTopBarNextButtonVisible(true);
            }
            setTopBarCaption(sectionName);
            setTopBarBackButtonVisible(true);

            // The calendar action button is offered only when a channel is selected; null passes
            // no action buttons.
            FlatUiUtils.updateFlatUiActionBar(this, true, false, sectionName,
                                              3,
                                              mSelectedChannel != null ? EnumSet.of(FlatUiUtils.ActionButton.CALENDAR) : null);

            mEpgList                = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
            // The popup is anchored to the top bar next button, which opens it in
            // onTopBarNextButtonClicked.
            mDateFilterPopup        = new StdListPopup(getActivity(), mTopBarNextButton);

            // Only 12-hour locales get AM/PM separator rows between the two halves of the day.
            mAddAmPmSeparators = !DateFormat.is24HourFormat(EyeTVApp.getAppContext());

            fillFilterPopup();

            // First load passes true, which empties the backing list and ends in a full
            // setupStdList.
            updateEpgList(true);
        }
        
        // returns index in list where we can insert the entry, -1 to append, or -2 if entry already exists (with same broadcast start time)
        protected int checkEpgEntryExistsInList(EPGEntry newEpgEntry)
        {
        	// The scan assumes mEpgListItems is sorted by start time, so the first entry starting
        	// later marks the insertion point. Example: rows [10:00, PM separator, 13:00] and a
        	// new 11:00 entry: at i=2 the start is earlier, the row above is a separator and the
        	// halves differ, so 1 is returned and the entry lands above the separator.
        	final double newEntryStartTimeUTC = newEpgEntry.getStartTimeUTC();
        	for (int i = 0; i < mEpgListItems.size(); i++)
        	{
        		ListItem listItem = mEpgListItems.get(i);
        		Object extraObject = listItem.getExtraObject();
        		if (extraObject != null && extraObject instanceof EPGEntry)
        		{
	        		EPGEntry existingEpgEntry = (EPGEntry) extraObject;
	        		double listitemEntryStartUTC = existingEpgEntry.getStartTimeUTC();
	        		// Start times are compared exactly; an equal start is treated as the same
	        		// broadcast.
	        		if (newEntryStartTimeUTC == listitemEntryStartUTC)
	        		{
	        			return -2;
	        		}
	        		if (newEntryStartTimeUTC < listitemEntryStartUTC)
	        		{
	        			// Goes above a separator that heads the other half of the day.
	        			if (i > 0 && !(mEpgListItems.get(i - 1).getExtraObject() instanceof EPGEntry)
	        					&& EPGUtils.isPM(newEpgEntry) != EPGUtils.isPM(existingEpgEntry))
	        			{
	        				return i - 1;
	        			}
	        			return i;
	        		}
        		}
        	}
        	// Also returned for an empty list, so the first entry is appended.
        	return -1;
        }

        /**
         * Inserts into mEpgListItems and mirrors the row into the adapter only when the StdList is
         * already set up and the caller is not about to rebuild it (updateEpgList passes its
         * clearList flag as stdListAlreadyHasContent). Returns the index where the row ended up.
         */
        protected int addListItem(ListItem listitem, int indexToInsert, boolean stdListAlreadyHasContent)
        {
        	// A negative or past-the-end index appends, e.g. the -1 from
        	// checkEpgEntryExistsInList.
        	if (indexToInsert >= 0 && indexToInsert < mEpgListItems.size())
        	{
        		mEpgListItems.insertElementAt(listitem, indexToInsert);
        		if (!mEmptyListSetup)
        		{
    	            if (!stdListAlreadyHasContent)
    	            {
                		ListAdapter listAdapter = mEpgList.getAdapter();
                		if (listAdapter != null)
                		{
                			listAdapter.insert(listitem, indexToInsert);
                		}
    	            }
        		}
        	}
        	else
        	{
        		mEpgListItems.add(listitem);
        		if (!mEmptyListSetup)
        		{
    	            if (!stdListAlreadyHasContent)
    	            {
                		ListAdapter listAdapter = mEpgList.getAdapter();
                		if (listAdapter != null)
                		{
                			listAdapter.add(listitem);
                		}
    	            }
        		}
        		// The real append position is reported so a separator can be placed directly above
        		// the new row.
        		indexToInsert = mEpgListItems.size()-1;
        	}
        	return indexToInsert;
        }
        
        /**
         * Inserts a separator at index, above the entry just placed there, when that entry is in a
         * different half of the day from the row above it.
         */
        protected void addAmPmSeparator(EPGEntry newEpgEntry, int index, boolean stdListAlreadyHasContent)
        {
    		boolean prevIsAm;
    		boolean isInbetween = false;
    		EPGEntry prevEpgEntry = null;
    		{
        		int prevIndex = index-1;
        		if (prevIndex >= 0 && prevIndex < mEpgListItems.size())
        		{
        			ListItem previousListItem = mEpgListItems.get(prevIndex);
        			if (previousListItem != null)
        			{
        				Object extraObject = previousListItem.getExtraObject();
        				// A non-EPG row directly above means a separator already heads this spot,
        				// so none is added.
        				if (extraObject == null || !(extraObject instanceof EPGEntry))
        				{
        					isInbetween = true;
        				}
        				else
        				{
        					prevEpgEntry = (EPGEntry) extraObject;
        				}
        			}
        		}
    		}
    		boolean isAm = !EPGUtils.isPM(newEpgEntry);
    		if (prevEpgEntry != null)
    		{
    			prevIsAm = !EPGUtils.isPM(prevEpgEntry);
    		}
    		else
    		{
    			// no previous entry: always start with a separator
    			prevIsAm = !isAm;
    		}
    		if (isAm != prevIsAm && !isInbetween)
    		{
    			// Pattern "a" yields the locale's AM/PM marker; start times are in seconds, hence
    			// the factor 1000 for Date.
    			String amPmSeparatorCaption = new SimpleDateFormat("a").format(new java.util.Date((long) (newEpgEntry.getStartTimeUTC() * 1000.0)));
    			ListItem separatorListItem = new SimpleTextItem(R.layout.listitem_epg_phone_date, -1L, amPmSeparatorCaption);
    			// Disabled so the adapter treats the separator as not clickable.
    			separatorListItem.setEnabled(false);
    			separatorListItem.setItemViewType(ITEM_VIEW_TYPE_EPG_AM_PM);
    			// Inserting at index pushes the entry it heads down by one row.
    			addListItem(separatorListItem, index, stdListAlreadyHasContent);
    		}
        	
        }
        
        /**
         * Chooses a row type from the entry's duration, attaches the EPGEntry, inserts the row and
         * then, for 12-hour non-flat lists, a separator.
         */
        protected void addNewEpgItemToList(EPGEntry newEpgEntry, int indexToInsert, boolean stdListAlreadyHasContent)
        {
        	// check how big the entry should be
        	ListItem listItem = null;
        	// Duration in seconds; 20:00 to 20:45 gives 2700, above 1800, so a big item is used.
        	double entryLength = newEpgEntry.getEndTimeUTC() - newEpgEntry.getStartTimeUTC();
        	if (entryLength <= DURATION_SMALL_ENTRY_SEC)
        	{
        		if (Config.isFlatUiEnabled())
        		{
		        	listItem = new FlatItemEpgPhoneSmall(
		        			EPGUtils.getTime(newEpgEntry.getStartTimeUTC()),
		        			newEpgEntry.getTitle(),
		        			EPGUtils.getCategoryColor(newEpgEntry.getCategory(), false));
        		}
        		else
        		{
		        	listItem = new ListItemEpgPhoneSmall(
		        			EPGUtils.getTime(newEpgEntry.getStartTimeUTC()),
		        			newEpgEntry.getTitle(),
		        			EPGUtils.getCategoryColorResource(newEpgEntry.getCategory()));
        		}
        		listItem.setItemViewType(ITEM_VIEW_TYPE_EPG_SMALL);
        	}
        	else
        	{
        		String epgTitle = new String(newEpgEntry.getTitle());
        		String epgDescription = new String(newEpgEntry.getShortDescription());
        		// If the short description is missing or merely repeats the title, the long
        		// description is used instead, cut to its first 256 characters.
        		if (epgDescription.isEmpty() || epgDescription.equals(epgTitle))
        		{
        			int epgDescriptionLength = newEpgEntry.getLongDescription().length() <= 256 ? newEpgEntry.getLongDescription().length() : 256;
        			epgDescription = newEpgEntry.getLongDescription().substring(0, epgDescriptionLength);
        		}
        		if (Config.isFlatUiEnabled())
        		{
        			listItem = new FlatItemEpgPhoneBig(
		        			EPGUtils.getTime(newEpgEntry.getStartTimeUTC()),
		        			epgTitle,
		        			epgDescription,
		        			EPGUtils.getCategoryColor(newEpgEntry.getCategory(), false),
		        			entryLength > DURATION_BIG_ENTRY_SEC
		        			);
        			// Flat rows over an hour use view type 2, others 1; e.g. a 90-minute entry
        			// gets 2.
        			listItem.setItemViewType(entryLength > DURATION_BIG_ENTRY_SEC ? 2 : 1);
        		}
        		else
        		{
        			listItem = new ListItemEpgPhoneBig(
		        			EPGUtils.getTime(newEpgEntry.getStartTimeUTC()),
		        			epgTitle,
		        			epgDescription,
		        			EPGUtils.getCategoryColorResource(newEpgEntry.getCategory())
		        			);
        			listItem.setItemViewType(ITEM_VIEW_TYPE_EPG_BIG);
        		}
        	}
        	// checkEpgEntryExistsInList, addAmPmSeparator and onItemClicked all read the entry
        	// back from here.
        	listItem.setExtraObject(newEpgEntry);

        	// Reassigned to the real position so an append (-1) still yields the right separator
        	// index.
        	indexToInsert = addListItem(listItem, indexToInsert, stdListAlreadyHasContent);
        	
        	if (true == mAddAmPmSeparators)
        	{
        		if (!Config.isFlatUiEnabled())
        		{
        			addAmPmSeparator(newEpgEntry, indexToInsert, stdListAlreadyHasContent);
        		}
        	}
        }
        
        /**
         * clearList true (first load, date change) empties the rows and always ends in
         * setupStdList; false (collector updates) keeps the rows, skips entries already present by
         * start time, and patches the existing adapter.
         */
        protected void updateEpgList(boolean clearList)
        {
        	Date now = new Date();
            // Adds whole days in milliseconds; index 2 gives now + 172,800,000 ms, and the largest
            // offset, 6 days (518,400,000), still fits in an int.
            Date dateToFilterWith = new Date(now.getTime() + (mSelectedDateFilterIndex * 1000 * 60 * 60 * 24));

            FlatUiUtils.showFlatUiActionBarDateText(this, dateToFilterWith);
            
            if (true == clearList)
            {
            	mEpgListItems.clear();
            }
            // The window runs one week ahead of now, in seconds.
            long startTimeUTC = EPGUtils.getCurrentTimeSec();
      	  	long endTimeUTC = startTimeUTC + (60*60*24*7); // one week ahead
      	  	
      	  	EyeTVDevice currentDevice = Globals.getCurrentDevice();
      	  	boolean isFileStream = currentDevice != null && currentDevice.isFileStream();
      	  	
      	  	// For file streams the window starts 20 years of 365 days earlier, the day filter is
      	  	// skipped, the date button is hidden and separators are always on.
      	  	if (isFileStream) startTimeUTC -= ((60*60*24*365) * 20);	// file streams: also include entries from up to 20 years back
      	  	
      	  	if (isFileStream)
      	  	{
      	  		setTopBarNextButtonVisible(false);
      	  		mAddAmPmSeparators = true;
      	  	}
      	  	
            boolean epgEntryAdded = false;
            for (EPGEntry epgEntry : Globals.getEpgForChannel(mSelectedChannel, true, startTimeUTC, endTimeUTC))
            {
            	if (epgEntry == null) continue;
            	
            	if (isFileStream == false)
            	{
	                // The loop stops at the first entry past the chosen day, so only entries
	                // returned before it are considered; earlier days are skipped.
	                int compareEventDate = EPGUtils.compareEventDate(epgEntry, dateToFilterWith, true);
	                if (compareEventDate > 0)
	                {
	                    break; //최초의 날짜가 나오자마자, 진행할 필요가 없다.
	                }
	                if (compareEventDate < 0)
	                {
	                    continue; // 너무 앞선 날짜
	                }
            	}
                // 정렬을 시킨 후에 겹치는 것이 있다면 추가하지 않는다.
            	
            	int indexToInsert = checkEpgEntryExistsInList(epgEntry);
            	// Duplicates (-2) are skipped, so repeated collector updates do not add the same
            	// broadcast twice.
            	if (indexToInsert >= -1)
            	{
            		// During a rebuild the adapter is left alone because setupStdList follows with
            		// the full list.
            		addNewEpgItemToList(epgEntry, indexToInsert, clearList);
            		epgEntryAdded = true;
            	}
            }

            if (mEpgListItems.size() > 0)
            {
            	if (true == epgEntryAdded)
            	{
                	// If the Adapter is not set yet, do a regular setup.
	            	// If the Adapter is already set, update only the new items.
	            	if ((true != mEmptyListSetup) && (true != clearList))
	            	{
	            		ListAdapter listAdapter = mEpgList.getAdapter();
	            		if (listAdapter != null)
	            		{
	            			listAdapter.notifyDataSetChanged();
	            		}
	                }
	                else
	                {
	                	mEpgList.setupStdList(mEpgListItems, 3, 0);
	    
	                    mEmptyListSetup = false;
	                }
            	}
            }
            else
            {
            	// With no rows at all the empty message is shown and the flag set, so the next
            	// additions trigger a full setup. If rows exist but nothing new was added, the
            	// list is left as is.
            	if (Config.isFlatUiEnabled())
            	{
            		mEpgList.setupEmptyListFlat(R.string.empty_status_msg_epg);
        		}
        		else
        		{
        			mEpgList.setupEmptyList(R.string.empty_status_msg_epg);
        		}
                mEmptyListSetup = true;
            }
        }

        @Override
        public void
        onResume()
        {
        	super.onResume();
        	// Collection runs only while the fragment is resumed; its events arrive in
        	// onNewEvents.
        	mEpgCollector.startEpgCollection(mSelectedChannel, this, true);
        }

        @Override
        public void onPause()
        {
        	// Collection is stopped before the fragment pauses.
        	mEpgCollector.stopEpgCollection();
        	super.onPause();
        }

        /**
         * Builds seven rows: today (checked), tomorrow, then dated labels for days 2 to 6; each id
         * is the day offset used on click.
         */
        void fillFilterPopup()
        {
            mDateFilterItems.clear();

            mDateFilterItems.add(
                new SimpleTextItemTiled(
                    0,
                    getActivity().getString(R.string._common_today),
                    false,
                    0,
                    R.drawable.tablecheckmark_sel));
            mDateFilterItems.add(
                new SimpleTextItemTiled(
                    1,
                    getActivity().getString(R.string._common_tomorrow),
                    false,
                    0,
                    0));
            java.util.Date now = new java.util.Date();
            long nowUto = now.getTime();
            for (long i=2; i<Fragment.NUM_DAYS_IN_POPUP; i++)
            {
                // NOTE: always need the current time when calculating a date-based offset..
                long time = (long) ((nowUto + (i*86400000))/1000);
                mDateFilterItems.add(
                    new SimpleTextItemTiled(
                        i,
                        EPGUtils.getDateString (time, 1),
                        false,
                        0,
                        0));
            }
            mDateFilterPopup.setupList(mDateFilterItems, new StdList.OnClickListener()
            {
                @Override
                public void onItemClicked(ListItem item, View view)
                {
                    // The row id is the day offset, so it is used directly as the filter index.
                    mSelectedDateFilterIndex = (int) item.getId();
                    updateEpgList (true);
                    mDateFilterPopup.dismiss();
                    // Moves the check mark to the clicked day.
                    ListViewUtils.updateCheckMarks(mDateFilterItems, item);
                }

                @Override
                public boolean
                onItemLongClick(ListItem item, View view)
                {
                    return false;
                }
            },
            0);
        }

        @Override
        protected void
        onTopBarNextButtonClicked(View view)
        {
            mDateFilterPopup.show(0, -5);
        }

        @Override
        public void onNewEvents(int eventId, int numFreeSlots, Channel channel)
        {
            // Posted because updateEpgList touches views and the shared rows; it runs on the
            // handler's thread.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                	// don't clear list when new events come in
                	boolean clearList = false;
                    updateEpgList(clearList);
                }
            });

        }

        @Override
        public void onItemClicked(ListItem item, View view)
        {
            Object itemObj = item.getExtraObject();
            if (itemObj != null && itemObj instanceof EPGEntry)
            {
                EPGEntry epgEntry = (EPGEntry) item.getExtraObject();
                // Globals carries the chosen entry to GuideDetailsActivity; collection stops
                // before leaving.
                Globals.setCurrentEpgEntry(epgEntry);
        		mEpgCollector.stopEpgCollection();
                ActivityUtils.startFragment(getFragmentContainer(), GuideDetailsActivity.class, null, 0, 0);
            }
        }
        
        @Override
        public void onActionButtonClicked(FlatUiUtils.ActionButton button, View view)
        {
        	// Flat UI counterpart of the StdList popup: the same seven day labels, with the
        	// current filter index preselected; the chosen position is the day offset.
        	if (FlatUiUtils.ActionButton.CALENDAR == button)
        	{
	        	Vector<String> dates = new Vector<String>();
	            dates.add(getString(R.string._common_today));
	            dates.add(getString(R.string._common_tomorrow));
	            
	            Date now = new Date();
	            long nowUto = now.getTime();
	            for (long i=2; i<Fragment.NUM_DAYS_IN_POPUP; i++)
	            {
	                // NOTE: always need the current time when calculating a date-based offset..
	                long time = (long) ((nowUto + (i*86400000))/1000);
	            	dates.add(EPGUtils.getDateString(time, 1));
	            }

	        	RadioItemsPopup popup = new RadioItemsPopup(getActivity(), getString(R.string._common_date), dates, mSelectedDateFilterIndex);
	        	popup.setOnClickListener(new DialogInterface.OnClickListener()
	        	{
	        		@Override
					public void onClick(DialogInterface dialog, int which)
	        		{
	        			// Negative values, such as dialog button codes, are ignored.
	        			if (which >= 0)
	        			{
                            mSelectedDateFilterIndex = which;
                            updateEpgList(true);
                            dialog.dismiss();
	        			}
	        		}
	        	});
	        	popup.show();
        	}
        }

        @Override
        public boolean
        onItemLongClick(ListItem item, View view)
        {
            return false;
        }

    	@Override
    	public void onEpgCurrentNextComplete(Channel channel) { }
    }


    // We don't use any of the Activity API, but just a FragContainer with one single, full screen Fragment

    //-----------------------------------------------------------------------------------------------

    public
    GuideListActivity()
    {
        // Hosts Fragment in R.id.fragment of the simple container layout.
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }
}
