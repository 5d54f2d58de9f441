package com.britevan.eyetv.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.service.EpgCollector;
import com.britevan.eyetv.ui.controls.EpgHorizontalScrollView;
import com.britevan.eyetv.ui.controls.EpgVerticalScrollView;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.GuideUiUtils;
import com.britevan.eyetv.utils.ThreadUtils;
import com.britevan.eyetv.utils.UIUtils;

import java.util.Vector;

/**
 * Activity that shows the EPG (incl. channels)
 */
public class GuideActivity extends FragContainer
{
	public GuideActivity()
	{
		// Hosts GuideActivity.Fragment inside the shared single-fragment container layout.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	public static class Fragment extends BasicFragment implements EpgVerticalScrollView.ScrollViewListener, EpgCollector.EpgCollectorEventHandler
	{
		// --------------------------------------------------------------------
		// Members

		private static final String TAG = "EPG";
		protected ChannelList mChannelList;
		/**
		 * Caps how many channel rows are built. Any value of zero or below means no cap, since
		 * both users check mMaxChannels > 0.
		 */
		protected int mMaxChannels = -1;			// -1 for all, <n> for n channels
		/**
		 * EPG events are loaded only for rows below this index. Rows beyond it still get their
		 * channel entry but stay empty.
		 */
		protected int mMaxEpgChannels = 100;		// -1 for all, <n> for n channels
		protected FrameLayout mEpgContent;
		protected ImageView mEpgTimelineMarker;
		protected LinearLayout mEpgChannels;
		protected LinearLayout mEpgTimeline;
		protected HorizontalScrollView mTimelineScrollView;
		protected EpgHorizontalScrollView mHorizontalScrollView;
		protected EpgVerticalScrollView mVerticalScrollView;
		protected int mChannelListIndex = 0;
		protected boolean mInitialized = false;
		protected AnimationDrawable mTuningSpinner;
		private EpgCollector mEpgCollector;
		protected long mInitialDate;
		protected AlertDialogEx mUpdateDialog;
		protected AsyncEpgUpdate mUpdateThread;
		protected GuideActivityDetails mEpgDetails = new GuideActivityDetails();
		protected GuideActivityTitleBar mTitleBar = new GuideActivityTitleBar();

		// --------------------------------------------------------------------
		// Constructors

		public Fragment()
		{
			super(Config.isFlatUiEnabled() ? R.layout.frag_guide_flat : R.layout.frag_guide);
		}

		// --------------------------------------------------------------------
		// Overrides

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Restores the selected channel list across recreation. Falls back to list 0.
			mChannelListIndex = BundleUtils.getInt(savedInstanceState, this, "channellist_index", 0);
			mChannelList = Globals.getChannelList(mChannelListIndex);
			
			// Initialize the spinner animation ....
			int imageWidth = UIUtils.getPixelsFromDensity(56.0, getResources().getDisplayMetrics().density);
			int imageHeight = imageWidth;
			// The cast requires guide_spinner to be an animation drawable. Any other drawable type
			// throws here.
			mTuningSpinner = (AnimationDrawable) getResources().getDrawable(R.drawable.guide_spinner);
			mTuningSpinner.setBounds(0, 0, imageWidth, imageHeight);
		}

		@Override
		public void onPause()
		{
			// Teardown order: stop collection, then interrupt and join the loader, then dismiss
			// the dialog. Runnables the loader already queued check mUpdateDialog for null, so
			// they tolerate the dismissal.
			stopEpgCollection();
			stopUpdateThread();
			hideUpdateDialog();

			super.onPause();
		}

		@Override
		public void onResume()
		{
			super.onResume();

			if (!mInitialized)
			{
				// Initialize the date with the current time. We obtain the time only once and use it for as long as we live.
				mInitialDate = EPGUtils.getCurrentTimeSec();
				mTitleBar.setInitialDate(mInitialDate);
				
				// The marker is placed once, from the same fixed initial time that the first load
				// uses.
				updateTimelineMarker(mInitialDate);
				
				// Load the current EPG ....
				updateEpgWithTime(mInitialDate, true, mInitialDate);

				mInitialized = true;
			}

			// Called on every resume because onPause always stops collection.
			startEpgCollection();
		}

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			setTopBarCaption(R.string.guide_section_name);
			setTopBarBackButtonVisible(true);
			mTitleBar.initialize(this);
			mEpgDetails.initialize(this);
			mEpgContent = (FrameLayout) findViewById(R.id.epg_content);
			mEpgChannels = (LinearLayout) findViewById(R.id.epg_channels);
			mEpgTimeline = (LinearLayout) findViewById(R.id.epg_timeline);
			mEpgTimelineMarker = (ImageView) findViewById(R.id.epg_timeline_marker);
			mTimelineScrollView = (HorizontalScrollView) findViewById(R.id.timeline_scroll_view);
			mHorizontalScrollView = (EpgHorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
			mVerticalScrollView = (EpgVerticalScrollView) findViewById(R.id.vertical_scroll_view);
			// Couples the scroll views so that horizontal scrolling of the grid also moves the
			// timeline.
			mHorizontalScrollView.initialize(mVerticalScrollView, mTimelineScrollView);
			mVerticalScrollView.initialize(mHorizontalScrollView, this);
			
			// Disable scrolling for the timescale scroll view (only the horizontal scroll view can scroll it)
			mTimelineScrollView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Intercept and disable all touch events
					return true;
				}
			});

			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

			// Must run before any EPG load: addChannels puts the two spacer views into mEpgContent
			// that clearEpgEvents keeps.
			addChannels(layoutInflater);
			addTimeLine(layoutInflater);

			FlatUiUtils.updateFlatUiActionBar(this, true, false,
					getString(R.string.guide_section_name),
					3,
					null);

			updateUi();
		}
		
		@Override
		public void updateUi()
		{
			super.updateUi();
		}

		// --------------------------------------------------------------------
		// Public Methods

		/**
		 * Scrolls the EPG horizontally to the date/time stored in <code>date</code>
		 * @param date date/time show.
		 */
		public void scrollToTime(long date)
		{
			// Changes only the x position and keeps the current vertical scroll.
			mHorizontalScrollView.smoothScrollTo(GuideUiUtils.getPixelsFromTime(date, -45), mHorizontalScrollView.getScrollY());
		}

		/**
		 * Moves the timeline marker (indicating the current time) horizontally to the position corresponding to <code>date</code>
		 * @param date date/time show.
		 */		public void updateTimelineMarker(long date)
		{
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mEpgTimelineMarker.getLayoutParams();
			// The channel column width is added because the marker's margin is measured from the
			// left edge, and that edge includes the channel column.
			p.leftMargin = GuideUiUtils.getPixelsFromTime(date, 0) + GuideUiUtils.CHANNEL_LIST_WIDTH;
			mEpgTimelineMarker.setLayoutParams(p);
		}

		/**
		 * Reloads the EPG for 24 hours starting <code>time</code>.
		 * The EPG loading (and adding to the UI) is run in a worker thread with updates being performed in the UI thread.
		 * @param time the starting time of the EPG update
		 * @param showMarker <code>true</code> if the timeline marker should be visible.
		 * @param scrollTime Scroll to <code>scrollTime</code> when the update is complete.
		 */
		public void updateEpgWithTime(long time, boolean showMarker, long scrollTime)
		{
			// Stop a running update thread and hide a possible dialog ....
			stopUpdateThread();
			// Stopping first is required: startUpdateThread ignores the call while mUpdateThread
			// is set, so the new range would be dropped.
			hideUpdateDialog();

			// Details are cleared because the event buttons they refer to are about to be removed.
			mEpgDetails.reset();

			// Show/hide the timeline marker
			mEpgTimelineMarker.setVisibility(showMarker ? View.VISIBLE : View.INVISIBLE);

			// Times are in seconds. An aligned start T gives the window T .. T + 86400.
			long epgAlignedDate = GuideUiUtils.getAlignedEpgStartTime(time);
			long epgStartDate = epgAlignedDate;
			long epgEndDate = epgStartDate + 86400L;	// 24 hours

			// The dialog exists before the worker starts, so its first progress post has a target.
			showUpdateDialog();
			startUpdateThread(epgStartDate, epgEndDate, scrollTime);
		}

		// --------------------------------------------------------------------
		// Protected Methods

		/**
		 * Thread that obtains the EPG for each channel (within the specified time range) in a worker thread and adds the EPGEntry items to
		 * the UI in the UI thread.
		 */
		public class AsyncEpgUpdate extends Thread
		{

			// --------------------------------------------------------------------
			// Members

			protected long mEpgStartTime;
			protected long mEpgEndTime;
			protected long mScrollTime;
			protected boolean mScrollToTonight;
			protected LayoutInflater mLayoutInflater;

			public AsyncEpgUpdate(long epgStartTime, long epgEndTime, long scrollTime)
			{
				mEpgStartTime = epgStartTime;
				mEpgEndTime = epgEndTime;
				mScrollTime = scrollTime;
				mLayoutInflater = LayoutInflater.from(getActivity());
			}

			/**
			 * Obtains the EPGEntry lists for all channels on the current channel list and starts adding the contents to the UI in the UI thread.
			 */
			public void run()
			{
				// Low priority keeps the UI thread responsive while many channels are fetched.
				setPriority(Thread.MIN_PRIORITY);

				// Clear the UI in the UI thread
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Make the EPG content container invisible first (prevents UI jitters when adding EPG items) ....
						mEpgContent.setVisibility(View.INVISIBLE);

						// Clear old content from the channel area ....
						clearEpgEvents();
					}
				});

				// runOnUiThread posts in order, so the clear runs before any row is added and the
				// final runnable runs after all of them.
				int numChannels = mChannelList.getCount();
				
				if (mMaxChannels > 0 && numChannels > mMaxChannels)
					numChannels = mMaxChannels;

				final long epgTotalDuration = mEpgEndTime - mEpgStartTime;
				int curChannelIndex;

				for (curChannelIndex = 0; curChannelIndex < numChannels; curChannelIndex++)
				{
					// Interruption is checked once per channel, so a fetch already in progress
					// finishes first. stopUpdateThread waits at most 5000 ms.
					if (true == isInterrupted())
						break;

					if (curChannelIndex == mMaxEpgChannels)
						break;

					if (curChannelIndex == mMaxChannels)
						break;

					// Progress is an integer percentage: row 5 of 20 gives 25. maxRow is at least
					// 1 here because the loop only runs when numChannels > 0.
					final int curRow = curChannelIndex;
					final int maxRow = numChannels;
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The dialog may already be dismissed by cancel or onPause when this
							// runs.
							if (mUpdateDialog != null)
								mUpdateDialog.setProgressBarProgress(curRow * 100 / maxRow);
						}
					});

					
					final Channel channel = mChannelList.getChannel(curChannelIndex);

					final Vector<EPGEntry> epgList = Globals.getEpgForChannel(channel, true, mEpgStartTime, mEpgEndTime);

					// A channel with no entries leaves its row empty.
					if (epgList != null && epgList.size() > 0)
					{
						final int row = curChannelIndex;
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								addEpgEventsForOneChannel(epgList, row, mEpgStartTime, mEpgEndTime, epgTotalDuration, channel, mLayoutInflater,
										mHorizontalScrollView, mVerticalScrollView);
							}
						});
					}
				}

				// Update the UI in the UI thread ....
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Set the EPG content container to visible (it was hidden before) ....
						mEpgContent.setVisibility(View.VISIBLE);

						// If we have a scroll time => scroll to that ....
						if (mScrollTime >= 0)
						{
							scrollToTime(mScrollTime);
						}

						// Only the current loader closes the dialog and clears the reference, which
						// lets the next startUpdateThread call create a worker.
						if (mUpdateThread == AsyncEpgUpdate.this)
						{
							hideUpdateDialog();
							mUpdateThread = null;
						}
					}
				});
			}
		}

		/**
		 * Starts the EPG update process in a worker thread.
		 * 
		 * @param epgStartTime		start time for the EPG update
		 * @param epgEndTime		end time for the EPG update
		 * @param scrollTime		scroll to this time when the update is completed.
		 */
		protected void startUpdateThread(long epgStartTime, long epgEndTime, long scrollTime)
		{
			// Only one loader runs at a time. Callers must stop the current one before requesting
			// a new range.
			if (mUpdateThread != null)
			{
				return;
			}

			mUpdateThread = new AsyncEpgUpdate(epgStartTime, epgEndTime, scrollTime);
			mUpdateThread.start();
		}

		/**
		 * Stops the background EPG update process.
		 */
		protected void stopUpdateThread()
		{
			if (mUpdateThread != null)
			{
				// The reference is cleared after the join call returns, however that join ended.
				mUpdateThread.interrupt();
				ThreadUtils.join(mUpdateThread, 5000);
				mUpdateThread = null;
			}
		}

		/**
		 * Shows a dialog to show the EPG update.
		 */
		protected void showUpdateDialog()
		{
			// Any alert callback stops the load and closes the dialog.
			mUpdateDialog = new AlertDialogEx(getActivity(), new AlertDialogEx.AlertListener()
			{
				@Override
				public void OnAlert(Dialog dialog, String value, boolean checked)
				{
					stopUpdateThread();
					hideUpdateDialog();
				}
			}, false);

			mUpdateDialog.setCaption("EPG update");
			mUpdateDialog.setDescription("Please wait\ufffd");
			mUpdateDialog.setCancelButton(getString(android.R.string.cancel));
			mUpdateDialog.showCancelButton(false);
			mUpdateDialog.showOkButton(false);
			mUpdateDialog.setFlagHandleEnterAsOk(false);
			// With both buttons hidden, touching outside does not dismiss the dialog either.
			mUpdateDialog.setCanceledOnTouchOutside(false);
			mUpdateDialog.showProgressBar(true);
			mUpdateDialog.setProgressBarProgress(0);
			mUpdateDialog.show();
		}

		/**
		 * Hides the EPG update dialog
		 */
		protected void hideUpdateDialog()
		{
			// Safe to call repeatedly, because the reference is cleared after dismissal.
			if (mUpdateDialog != null)
			{
				mUpdateDialog.dismiss();
				mUpdateDialog = null;
			}
		}

		/**
		 * Add all channel list channels to the EPG UI.
		 * @param layoutInflater layout inflater used to create the UI elements
		 */
		protected void addChannels(LayoutInflater layoutInflater)
		{
			if (mChannelList == null)
				return;

			boolean showChannelIndex = !mChannelList.usesLogicalChannelNumbers();
			Resources res = getResources();
			int numChannels = mChannelList.getCount();

			if (mMaxChannels > 0 && numChannels > mMaxChannels)
				numChannels = mMaxChannels;

			if (numChannels > 0)
			{
				int thumbnailSizePixels = UIUtils.getPixelsFromDensity(56.0, getResources().getDisplayMetrics().density);
				int channelListItemResId = Config.isFlatUiEnabled() ? R.layout.listitem_channel_epg_flat : R.layout.listitem_channel_epg;

				for (int channelIndex = 0; channelIndex < numChannels; channelIndex++)
				{
					Channel channel = mChannelList.getChannel(channelIndex);
					View channelView = GuideUiUtils.getChannelViewForChannel(res, layoutInflater, channel, mVerticalScrollView, showChannelIndex, thumbnailSizePixels, channelListItemResId);

					mEpgChannels.addView(channelView);
				}

				// Add empty views that span the height of all channels and the width of all 24 hours
				GuideUiUtils.addEmptyEpgView(layoutInflater, mEpgContent, 0, (GuideUiUtils.CHANNEL_LIST_ITEM_HEIGHT) * numChannels);
				// These two spacers give the grid its full height and its 24-hour width. They must
				// stay the first two children of mEpgContent.
				GuideUiUtils.addEmptyEpgView(layoutInflater, mEpgContent, GuideUiUtils.EPG_HOURS_PIXELS_24, 0);
			}
		}

		/**
		 * Adds all 24 hours of the timeline
		 * @param layoutInflater layout inflater used to create the UI elements
		 */
		protected void addTimeLine(LayoutInflater layoutInflater)
		{
			int resId = Config.isFlatUiEnabled() ? R.layout.epg_timeline_time_one_hour_flat : R.layout.epg_timeline_time_one_hour;

			// Labels run 05:00, 06:00 … 23:00, 00:00 … 04:00 ((i + 5) % 24). They are fixed and do
			// not depend on the loaded start time.
			for (int i = 0; i < 24; i++)
			{
				TextView textView = (TextView) layoutInflater.inflate(resId, mEpgTimeline, false);
				textView.setText(String.format("%02d:00", (i + 5) % 24));
				mEpgTimeline.addView(textView);
			}
		}

		/**
		 * Removes all EPG views from the content view except for the first two (keeping these speeds up processing)
		 */
		protected void clearEpgEvents()
		{
			int childCount = mEpgContent.getChildCount();

			// Keeps the two spacer views from addChannels and removes only event views.
			if (childCount > 2)
				mEpgContent.removeViews(2, childCount - 2);
		}

		/**
		 * Clips an event to start no earlier than nextHourTimeSec and to end no later than the
		 * window end. Returns the clipped end, which becomes the next event's earliest start.
		 * Example: previous end 3600, event 3000..5400 → drawn as 3600..5400, returns 5400.
		 */
		protected double addEpgEvent(EPGEntry epgEntry, Channel channel, int epgViewTop, double nextHourTimeSec, long epgStartTimeSec,
				long epgEndTimeSec, long epgTotalDuration, LayoutInflater layoutInflater, EpgHorizontalScrollView horizontalScrollView,
				EpgVerticalScrollView verticalScrollView)
		{
			final double epgItemStart = epgEntry.getStartTimeUTC();
			final double epgItemEnd = epgEntry.getEndTimeUTC();

			// The event starts no earlier than the end of the previous event
			final double startTimeSec = Math.max(epgItemStart, nextHourTimeSec);

			// If the event ends later then the EPG end date => use that instead
			final double endTimeSec = Math.min(epgItemEnd, epgEndTimeSec);

			double nextHourEndTimeSec = endTimeSec;

			// Only add an EPG view if the remaining time span is not empty
			if (nextHourEndTimeSec - startTimeSec > 0)
			{
				GuideUiUtils.addEpgViewForEpgEvent(epgEntry, channel, epgViewTop, epgStartTimeSec, epgTotalDuration, startTimeSec, nextHourEndTimeSec,
						layoutInflater, mEpgContent, mEpgDetails, horizontalScrollView, verticalScrollView);
			}
			
			return nextHourEndTimeSec;
		}

		protected void addEpgEventsForOneChannel(Vector<EPGEntry> epgEntryList, int index, long epgStartTimeSec, long epgEndTimeSec,
				long epgTotalDuration, Channel channel, LayoutInflater layoutInflater, EpgHorizontalScrollView horizontalScrollView,
				EpgVerticalScrollView verticalScrollView)
		{
			if (epgEntryList != null && epgEntryList.size() > 0)
			{
				// Starting at the window start clips the first event's head. Overlap trimming is
				// done only against the preceding entry in list order.
				double nextEventStartTime = epgStartTimeSec;
				int epgViewTopPosition = GuideUiUtils.getEpgViewTopPosition(index);

				for (int epgEntryIndex = 0; epgEntryIndex < epgEntryList.size(); epgEntryIndex++)
				{
					EPGEntry epgEntry = epgEntryList.get(epgEntryIndex);
					nextEventStartTime = addEpgEvent(epgEntry, channel, epgViewTopPosition, nextEventStartTime, epgStartTimeSec, epgEndTimeSec,
							epgTotalDuration, layoutInflater, horizontalScrollView, verticalScrollView);
				}
			}
		}

		@Override
		protected void overrideOpenAnimation()
		{
			if (Config.isFlatUiEnabled())
				return;

			// Same transition pair for opening and closing. Applied only in tablet mode without
			// the flat UI.
			if (Config.isTabletMode())
				getActivity().overridePendingTransition(R.anim.slideup_fast, R.anim.slidedown_fast);
		}

		@Override
		protected void overrideCloseAnimation()
		{
			if (Config.isFlatUiEnabled())
				return;

			if (Config.isTabletMode())
				getActivity().overridePendingTransition(R.anim.slideup_fast, R.anim.slidedown_fast);
		}

		/**
		 * Requests EPG updates (current/next and EPG list) from the EyeTV.
		 */
		void startEpgCollection()
		{
			// Collection also needs a device reporting an initialization state of at least 3.
			if (mChannelList != null && mEyeTVDevice != null && mEyeTVDevice.getInitializationState() >= EyeTVDevice.InitializationState.INITIALIZED)
			{
				int startIndex = 0;
				int endIndex = mChannelList.getCount() - 1;
				ChannelList channelList = new ChannelList();

				// Scans the whole list, ignoring mMaxChannels. Only channels whose EPG is not up
				// to date are queued.
				for (int i = startIndex; i <= endIndex; i++)
				{
					Channel channel = mChannelList.getChannel(i);
					if (!channel.isEpgUptodate())
						channelList.addChannel(channel);
				}

				// Nothing is started when every channel is already up to date.
				if (channelList.getCount() > 0)
				{
					Log.d(TAG, String.format("EPG: start EPG collection for %d channels within <%d .. %d>", channelList.getCount(), startIndex, endIndex));

					// Created lazily and reused across resumes.
					if (mEpgCollector == null)
						mEpgCollector = new EpgCollector();

					mEpgCollector.startEpgCollection(channelList, this, false);
				}
			}
		}

		/**
		 * Stops the EPG collection process (if any)
		 */
		void stopEpgCollection()
		{
			// The collector is null when no collection was ever started.
			if (mEpgCollector != null)
				mEpgCollector.stopEpgCollection();
		}

		// --------------------------------------------------------------------
		// EpgVerticalScrollView.ScrollViewListener methods
		// --------------------------------------------------------------------

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt)
		{
			if (mVerticalScrollView == null)
				return;

			if (mVerticalScrollView.isScrolling() || mVerticalScrollView.isBeingDragged())
			{
			}
		}

		@Override
		public void onEpgCurrentNextComplete(Channel channel)
		{
		}

		@Override
		public void onNewEvents(int totalRemote, int processCount, Channel channel)
		{
		}
	}
}
