/*
 * Wraps the playback screen in a three-page ViewPager whose middle page shows the tuned channel
 * and whose outer pages preview the previous and next channels. Starting a drag pauses playback,
 * takes a screenshot and shows the controls. Releasing on an outer page copies that channel into
 * the middle page, snaps back to page 1 and tunes it after a delay. setup must run before any
 * touch or scroll, because the listeners use mActivity and mAdapter. Touch handling is off during
 * any recording state other than none, and in the flat UI, drags starting over the title or bottom
 * bar are ignored.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.utils.FlatUiUtils;

// -------------------------------------------------------------------------
public class PlayViewPager extends ViewPager {

	private PlayViewGestureListener mGestureListener;
	private PlayViewActivity mActivity;
	private PlayViewActivityPagerAdapter mAdapter;

	private int mFocusedPage = 0;
	/**
	 * -1 matches no page, so the first scroll callback always updates the title caption.
	 */
	private int mLastPageSelectedFromScroll = -1;
	
	protected boolean mIgnoreSwipe = false; //Set while a touch started over the title or bottom bar
	
	/**
	 * The flat UI replaces this default with 1.25 times the action bar height.
	 */
	protected int mActionBarHeightPx = 200;

	public PlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		OnPageChangeListener listener = new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				mFocusedPage = pos;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Maps the scroll offset to a page with an 8% threshold. At position 0 with offset
				// 0.95 the middle page still counts (1), but at 0.90 the left page counts (0). At
				// position 1, an offset above 0.08 counts as the right page (2). Any other
				// position gives -1, which matches no case and leaves the caption unchanged.
				int pageId = -1;
				if (position == 0) {
					pageId = positionOffset < 0.92f ? 0 : 1;
				} else if (position == 1) {
					pageId = positionOffset > 0.08f ? 2 : 1;
				}

				if (mLastPageSelectedFromScroll != pageId) {
					mLastPageSelectedFromScroll = pageId;
					Channel channel = null;
					switch (mLastPageSelectedFromScroll) {
					case 0:
						channel = mActivity.getPreviousChannel();
						break;

					case 2:
						channel = mActivity.getNextChannel();
						break;

					case 1:
						// Falls back to the current UI channel when no channel has been requested
						// yet.
						channel = mActivity.getRequestedUiChannel();
						if (null == channel) {
							channel = mActivity.getCurrentUiChannel();
						}
						break;
					}
					
					if (null != channel) {
						mActivity.mTitleBarControl.setChannelButtonCaption(channel);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// Each drag starts measured against the middle page, so the caption changes as
					// soon as the threshold toward a side is crossed.
					mLastPageSelectedFromScroll = 1;
					startSwiping();
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					endSwiping();
					break;
				}
			}
		};
		setOnPageChangeListener(listener);
		
		//Ignore swipes that start over the title or bottom bar while the title bar is visible
		if (Config.isFlatUiEnabled()) {
			mActionBarHeightPx = (int) (1.25 * FlatUiUtils.getActionBarHeight(context));
			this.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
		            final int actionMasked = action & MotionEvent.ACTION_MASK;
		            switch (actionMasked) {
		            case MotionEvent.ACTION_DOWN:
		            	// The bottom band is measured from the display height, not this view's
		            	// height.
		            	if (   event.getY() < mActionBarHeightPx || event.getY() > getContext().getResources().getDisplayMetrics().heightPixels-mActionBarHeightPx) {
		            		//Only ignore touches if we are over the bottom- or titlebar
		            		if (mActivity == null || !mActivity.isTitleBarVisible()) break; //Only ignore touches if the title bar is shown
		            		mIgnoreSwipe = true; //do not trigger swipe
		            		return true;
		            	}
		                break;
		            case MotionEvent.ACTION_UP:
		            	mIgnoreSwipe = false;
		                break;
		            case MotionEvent.ACTION_CANCEL:
		            	mIgnoreSwipe = false;
		                break;
		            case MotionEvent.ACTION_MOVE:
		            	if (mIgnoreSwipe == true) return true; //do not change channel
		            					            	
		                break;
		            }

		            // Returning false lets the pager handle the event as usual.
		            return false;
				}
			});
		}
	}
		
	// -------------------------------------------------------------------------
	public void startSwiping() {
		// Cancels any delayed tune from an earlier swipe, so quick repeated swipes only tune the
		// channel of the last one.
		mActivity.cancelTuneChannel();
		mAdapter.mFragmentMiddle.showProgress(false);
		mActivity.playerSetPaused(true);
		mActivity.makeScreenshot();
		mActivity.stopControlsDisappearTimer();
		mActivity.showControls(false);
	}

	// -------------------------------------------------------------------------
	public void endSwiping() {
		// mFocusedPage is set by onPageSelected, so it holds the page the drag settled on.
		int pageId = mFocusedPage;

		Channel channel = mActivity.getRequestedChannel();

		// Swiped to an outer page - show its channel in the middle page
		if (pageId != 1) {
			// Update middle
			channel = mActivity.getPreviousOrNextChannel(pageId == 0);
			// The middle page gets the new channel's screenshot and EPG before the pager jumps
			// back to it without animation, so the same picture stays on screen.
			mAdapter.mFragmentMiddle.updateUIForChannel(channel, true, true);
			mAdapter.mFragmentMiddle.stopUpdateTimer();
			mAdapter.mFragmentMiddle.hidePlayerControls();
			setCurrentItem(1, false);
		}

		// A reference comparison. Settling back on the middle page leaves the channel unchanged,
		// so the outer pages keep their previews.
		if (channel != mActivity.getRequestedChannel()) {
			mActivity.setRequestedChannel(channel, channel);

			Channel previousChannel = mActivity.getPreviousChannel();
			Channel nextChannel = mActivity.getNextChannel();
			mAdapter.updateUIForPrevNextChannels(previousChannel, nextChannel);
		}

		// Once the channel is the requested one, the requested UI channel is used for display.
		// Otherwise the tuned channel is also the UI channel.
		Channel uiChannel = mActivity.getRequestedChannel() == channel ? mActivity.getRequestedUiChannel() : channel;
		// Tunes after 1000 ms. The next startSwiping cancels it if another drag begins first.
		mActivity.tuneChannelDelayed(channel, uiChannel, 1000);
	}

	// -------------------------------------------------------------------------
	public void setup(PlayViewGestureListener gl, PlayViewActivity activity, PlayViewActivityPagerAdapter adapter) {
		mGestureListener = gl;
		mActivity = activity;
		mAdapter = adapter;
		// The fields are assigned before setAdapter so that callbacks started by attaching the
		// adapter find them set.
		setAdapter(adapter);
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Playing, or any other recording state besides none, disables swiping completely.
		if (Recordings.RecordingState.RecordingNone != EyeTVApp.Recordings.getRecordingState()) return false;
		
		// The gesture listener gets each event first. The pager only sees events it does not
		// consume.
		return mGestureListener.onTouchEvent(event) || super.onTouchEvent(event);
		
	}
	
	// -------------------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (Recordings.RecordingState.RecordingNone != EyeTVApp.Recordings.getRecordingState()) return false;
		
		// Touches on the middle page's media control bar are never intercepted, so its buttons and
		// seek bar work.
		boolean eventOnMediaControlBar = mAdapter.mFragmentMiddle.mPlayerMediaControl.isTouchEventInWindow(event);
		if (true == eventOnMediaControlBar) return false; //Pass event on to controls for proper handling

		//In the flat ui theme, drags within the title and bottom bars are not intercepted.
		if (Config.isFlatUiEnabled()) {
			boolean eventOnBottomBar = mActivity.mBottomBarControl.isTouchEventInWindow(event);
			if (true == eventOnBottomBar) return false;  //Pass event on to controls for proper handling
			boolean eventOnTitleBar = mActivity.mTitleBarControl.isTouchEventInWindow(event);
			if (true == eventOnTitleBar) return false;  //Pass event on to controls for proper handling
		}

		return super.onInterceptTouchEvent(event);
	}

	// -------------------------------------------------------------------------
	//
	// Internal fragment adapter
	//
	// -------------------------------------------------------------------------
	public static class PlayViewActivityPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The three fragments are created once and getItem always returns the same instances, so
		 * other methods can call them directly. Their controls are only built once
		 * onActivityCreated has run.
		 */
		protected PlayViewFragmentBase.PlayViewFragmentOuter mFragmentLeft;
		protected PlayViewFragmentBase.PlayViewFragmentInner mFragmentMiddle;
		protected PlayViewFragmentBase.PlayViewFragmentOuter mFragmentRight;
		protected PlayViewActivity mParent;

		// ---------------------------------------------------------------------
		public PlayViewActivityPagerAdapter(PlayViewActivity parent, FragmentManager fm) {
			super(fm);
			mParent = parent;
			mFragmentLeft = (PlayViewFragmentBase.PlayViewFragmentOuter) PlayViewFragmentBase.newInstance(0);
			mFragmentMiddle = (PlayViewFragmentBase.PlayViewFragmentInner) PlayViewFragmentBase.newInstance(1);
			mFragmentRight = (PlayViewFragmentBase.PlayViewFragmentOuter) PlayViewFragmentBase.newInstance(2);
		}

		// ---------------------------------------------------------------------
		@Override
		public int getCount() {
			// The page count is fixed at three: previous, current and next channel.
			return 3;
		}

		// ---------------------------------------------------------------------
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return mFragmentLeft;
			case 1:
				return mFragmentMiddle;
			case 2:
				return mFragmentRight;
			}

			// Positions outside 0 to 2 give null.
			return null;
		}

		// ---------------------------------------------------------------------
		public void updateUIForPrevNextChannels(Channel previousChannel, Channel nextChannel) {
			// The outer pages get fresh screenshots but no EPG refresh.
			mFragmentLeft.updateUIForChannel(previousChannel, true, false);
			mFragmentRight.updateUIForChannel(nextChannel, true, false);
		}
		
		// ---------------------------------------------------------------------
		public void updateScreenshotBitmapsSize() {
			// Each page checks the current visible screen size and reallocates only if its bitmap
			// no longer matches.
			mFragmentLeft.createScreenshotBitmap();
			mFragmentMiddle.createScreenshotBitmap();
			mFragmentRight.createScreenshotBitmap();
		}
		
		// ---------------------------------------------------------------------
		public void updateOrientation(int newOrientation) {
			// Orientation changes only affect the panels in the flat UI. The null checks skip
			// pages whose controls are not built yet.
			if (!Config.isFlatUiEnabled()) return;
			
			//Update panels (portrait/landscape)
			if (null != mFragmentLeft) {
				if (null != mFragmentLeft.mEpgPanelControl) mFragmentLeft.mEpgPanelControl.updateOrientation(newOrientation);
			}
			if (null != mFragmentMiddle) {
				if (null != mFragmentMiddle.mEpgPanelControl) mFragmentMiddle.mEpgPanelControl.updateOrientation(newOrientation);
			}
			if (null != mFragmentRight) {
				if (null != mFragmentRight.mEpgPanelControl) mFragmentRight.mEpgPanelControl.updateOrientation(newOrientation);
			}
		}

		// ---------------------------------------------------------------------
		public void epgSetBatteryLevel(int batLevel) {
			// Status values go to all three pages so the EPG panel shows the same battery and
			// signal data whichever page is visible.
			mFragmentLeft.setBatteryLevel(batLevel);
			mFragmentMiddle.setBatteryLevel(batLevel);
			mFragmentRight.setBatteryLevel(batLevel);
		}

		// -------------------------------------------------------------------------
		public void epgSetChargingState(int batChargingState) {
			mFragmentLeft.setChargingState(batChargingState);
			mFragmentMiddle.setChargingState(batChargingState);
			mFragmentRight.setChargingState(batChargingState);
		}

		// ---------------------------------------------------------------------

		public void epgSetSignalQuality(int signalQuality) {
			mFragmentLeft.setSignalQuality(signalQuality);
			mFragmentMiddle.setSignalQuality(signalQuality);
			mFragmentRight.setSignalQuality(signalQuality);
		}
	}
}
