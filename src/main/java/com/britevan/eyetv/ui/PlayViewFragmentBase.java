/*
 * Builds the three pages of the live-TV pager: newInstance makes a PlayViewFragmentInner for index
 * 1 and a PlayViewFragmentOuter for any other index, all sharing this base. onCreateView inflates
 * the flat or normal layout, then onActivityCreated sizes a full-screen screenshot bitmap, finds
 * the views, builds the player, EPG panel and message controls, and places the media controls
 * above the EPG panel or at the bottom. Later calls such as updateUIForChannel, showControls and
 * showScreenshot depend on those fields, so they assume onActivityCreated has run. On resume, the
 * inner page shows the activity's requested UI channel and the outer pages show the previous or
 * next channel.
 */
package com.britevan.eyetv.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.ScreenUtils;
import com.britevan.eyetv.utils.UIUtils;

public class PlayViewFragmentBase extends Fragment {
	protected PlayViewActivity mActivity = null;
	/**
	 * Page position: 0 is the left page, 1 the middle page and 2 the right page. Only page 1 may
	 * show player controls.
	 */
	protected int mIndex = 0;
	protected View mBackgroundRadio, mScreenshot, mBackgroundProgress;
	protected FrameLayout mMediaControlLayout; //Layout containing the MediaControl, used for dynamic placement
	protected Bitmap mScreenShotBitmap = null;
	protected BitmapDrawable mScreenShotDrawable = null;
	protected PlayViewPlayerControl mPlayerMediaControl;
	protected PlayViewEPGPanelControl mEpgPanelControl;
	protected PlayViewMessageControl mPlayViewMessageControl;

	// -------------------------------------------------------------------------
	public static PlayViewFragmentBase newInstance(int index) {
		Bundle superFragBundle = new Bundle();
		superFragBundle.putInt("index", index);

		PlayViewFragmentBase fragment;
		// Only index 1 gets the inner subclass. Any other value, including values outside 0 to 2,
		// gets an outer page.
		if (index == 1) {
			fragment = new PlayViewFragmentInner();
		} else {
			fragment = new PlayViewFragmentOuter();
		}
		fragment.setArguments(superFragBundle);
		return fragment;
	};

	// -------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the "index" value with 0 as the default, so a fragment with no stored index acts
		// as the left page.
		mIndex = BundleUtils.getInt(savedInstanceState, this, "index", 0);
	}

	// -------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		if (null == view) return; //getView() will return null if onCreateView() returns null

		mActivity = (PlayViewActivity) getActivity();

		// Runs before any view lookups because the bitmap depends only on the visible screen size.
		createScreenshotBitmap();

		mBackgroundRadio = view.findViewById(R.id.bg_player);
		mScreenshot = view.findViewById(R.id.screenshot);
		mBackgroundProgress = view.findViewById(R.id.progress);

		mMediaControlLayout = (FrameLayout) view.findViewById(R.id.mediacontrol_layout);

		mPlayerMediaControl = new PlayViewPlayerControl(mActivity, view);
		mEpgPanelControl = new PlayViewEPGPanelControl(mActivity, view);
		mPlayViewMessageControl = new PlayViewMessageControl(mActivity, view);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// During recording playback no EPG panel is used, so the controls are anchored to the
		// parent's bottom edge and the panel is hidden. Otherwise they sit above R.id.epgpanel.
		if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
			//Center player controls above bottom if EPG panel is not used for recordings
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mMediaControlLayout.setLayoutParams(params);
			
			mEpgPanelControl.hide();
		} else {
			//Center player controls above epg panel (visible bottom panel)
			params.addRule(RelativeLayout.ABOVE, R.id.epgpanel);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mMediaControlLayout.setLayoutParams(params);
		}
		
		
		// A missing parental control counts as unlocked.
		boolean screenLocked = false;
		if( Globals.getParentalControl() != null ){
			screenLocked = Globals.getParentalControl().getContentRestricted() ;
		}
					
		// Player controls stay hidden if the flat UI is on, or if timeshift is off and no
		// recording is playing, or on outer pages, or while content is restricted.
		// showPlayerControls checks the same conditions before showing them again.
		if (Config.isFlatUiEnabled()
				|| (!Config.isTimeshiftEnabled() && Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState())
				|| mIndex != 1 || screenLocked) {
		    mPlayerMediaControl.hide();
		}
	}

	// -------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Config.isFlatUiEnabled()) {
			return inflater.inflate(R.layout.frag_playview_pager_flat, container, false);
		} else {
			return inflater.inflate(R.layout.frag_playview_pager, container, false);	
		}
	}

	// -------------------------------------------------------------------------
	public void createScreenshotBitmap() {
		final Rect screenSize = ScreenUtils.getVisibleScreenSize();

		// A new bitmap is allocated only when none exists or the size differs. For example, after
		// rotating from 1280x720 to 720x1280, the width no longer matches, so a new bitmap
		// replaces the old one.
		if (mScreenShotBitmap == null || mScreenShotBitmap.getWidth() != screenSize.width() || mScreenShotBitmap.getHeight() != screenSize.height()) {
			// Asks for a collection before the large full-screen allocation.
			System.gc();

			try {
				// The drawable wraps this same bitmap, so later pixel updates to the bitmap show
				// through mScreenShotDrawable without rebuilding it.
				mScreenShotBitmap = Bitmap.createBitmap(screenSize.width(), screenSize.height(), Config.Soc.getOpenGLBitmapConfig());
				mScreenShotDrawable = new BitmapDrawable(EyeTVApp.getAppResources(), mScreenShotBitmap);
			} catch (Exception e) {
				mScreenShotBitmap = null;
				mScreenShotDrawable = null;
			} catch (OutOfMemoryError e) {
				mScreenShotBitmap = null;
				mScreenShotDrawable = null;
			}
		}
	}

	// -------------------------------------------------------------------------
	public void startUpdateTimer() {
		// In the flat UI only the EPG panel timer starts, but stopUpdateTimer stops both timers.
		mEpgPanelControl.startUiUpdateTimer();
		if (!Config.isFlatUiEnabled()) mPlayerMediaControl.startUiUpdateTimer();

		// Registers the EPG panel as the device's event-info listener. stopUpdateTimer removes it,
		// so the two calls should be paired.
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			device.setEitListener(mEpgPanelControl);
		}
	}
	// -------------------------------------------------------------------------
	public void stopUpdateTimer() {
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			device.setEitListener(null);
		}

		mPlayerMediaControl.stopUiUpdateTimer();
		mEpgPanelControl.stopUiUpdateTimer();
	}

	// -------------------------------------------------------------------------
	public void showControls(boolean showScreenBrightnessButton) {
		// The EPG panel is shown unless a recording is playing. The flag only decides whether
		// player controls are shown or hidden.
		if( Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState() ) {
			mEpgPanelControl.show();
		}
		
		if( true == showScreenBrightnessButton ) {
			showPlayerControls();
		} else {
			mPlayerMediaControl.hide();	
		}
	}

	// -------------------------------------------------------------------------
	public void hideControls() {
		mEpgPanelControl.hide();
		mPlayerMediaControl.hide();
	}

	// -------------------------------------------------------------------------
	public void hidePlayerControls() {
		mPlayerMediaControl.hide();
	}

	// -------------------------------------------------------------------------
	public void showPlayerControls() {
		// Outer pages never show player controls.
		if( mIndex != 1 ) return;
		
		boolean screenLocked = false;
		if( Globals.getParentalControl() != null ){
			screenLocked = Globals.getParentalControl().getContentRestricted() ;
		}
		
		if (Config.isTimeshiftEnabled() || Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState() ) {
			if (!screenLocked)
			{
				if (!Config.isFlatUiEnabled()) mPlayerMediaControl.show();
			}
		}
	}

	// -------------------------------------------------------------------------
	protected void setRadioBackgroundVisible(boolean visible) {
		// INVISIBLE keeps the background's layout space, unlike GONE.
		mBackgroundRadio.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	// -------------------------------------------------------------------------
	public void updateUIForChannel(Channel channel, boolean makeScreenshot, boolean updateEpg) {
		// A null channel leaves the page unchanged.
		if (null != channel) {
			setRadioBackgroundVisible(channel.isRadioChannel());
	
			mEpgPanelControl.setChannel(channel, updateEpg);
			if (!Config.isFlatUiEnabled()) mPlayerMediaControl.updateUi(mActivity.getCurrentDevice());
			if( true == makeScreenshot ) {
				showScreenshot(channel);
			}
		}
	}

	// -------------------------------------------------------------------------
	public void showScreenshot(Channel channel) {
		if( null == mScreenShotBitmap ) {
			mScreenshot.setVisibility(View.GONE);
			return;
		}
		
		if (null != channel) {
			// The channel draws its picture into the shared bitmap. If it reports failure, the
			// bitmap goes through the portable library's resetBitmap before being shown.
			if (channel.updateDrawableFromBitmap(mScreenShotBitmap) == false) {
				Config.getPortableLib().resetBitmap(mScreenShotBitmap);
			}
			UIUtils.setBackground(mScreenshot, mScreenShotDrawable);
			if (mScreenshot != null) mScreenshot.invalidate();
		}
		
		// The view is made visible even for a null channel, which leaves whatever the bitmap last
		// held on screen.
		mScreenshot.setVisibility(View.VISIBLE);
	}

	// -------------------------------------------------------------------------
	public void showProgress(boolean show) {
		if (null != mBackgroundProgress) {
			mBackgroundProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// -------------------------------------------------------------------------
	public void showMessageDialog(String message, PlayerUtils.E4PGenericPlayerViewControllerPlayerStatus playerStatus) {
		if (mPlayViewMessageControl != null) {
			final String moreInfoUrl = PlayerUtils.getPlayerStatusUrl(playerStatus);
			// The URL is only replaced when non-empty. A null or empty status URL leaves any URL
			// from an earlier call in place.
			if (moreInfoUrl != null && !moreInfoUrl.isEmpty()) {
				mPlayViewMessageControl.setUrl(moreInfoUrl);
			}

			// The message control is created in onActivityCreated; before that, this method does
			// nothing.
			mPlayViewMessageControl.setText(message);
			mPlayViewMessageControl.show();
		}
	}

	// -------------------------------------------------------------------------
	public void hideMessageDialog() {
		if (mPlayViewMessageControl != null) {
			mPlayViewMessageControl.hide();
		}
	}

	// -------------------------------------------------------------------------
	public void setBatteryLevel(int batterylevel) {
		// The null checks cover status updates that arrive before onActivityCreated has built the
		// EPG panel.
		if (mEpgPanelControl != null) mEpgPanelControl.setBatteryLevel(batterylevel);
	}

	// -------------------------------------------------------------------------
	public void setChargingState(int batteryChargingState) {
		if (mEpgPanelControl != null) mEpgPanelControl.setChargingState(batteryChargingState);
	}

	// -------------------------------------------------------------------------
	public void setSignalQuality(int signalQuality) {
		if (mEpgPanelControl != null) mEpgPanelControl.setSignalQuality(signalQuality);
	}

	// -------------------------------------------------------------------------
	//
	// Inner Fragment
	//
	// -------------------------------------------------------------------------
	public static class PlayViewFragmentInner extends PlayViewFragmentBase {

		@Override
		public void onResume() {
			super.onResume();
			boolean requestChannelIsUiChannel;
			// Compares references: the EPG is only refreshed when the requested channel is the
			// same object as the requested UI channel.
			requestChannelIsUiChannel = mActivity.getRequestedChannel() == mActivity.getRequestedUiChannel();
			updateUIForChannel(mActivity.getRequestedUiChannel(), true, requestChannelIsUiChannel);

			//Also notify activity about it.
			mActivity.onResumeFromChild();
		}

		/**
		 * The screenshot view covers the video surface, so it is hidden while OpenGL output is
		 * shown and made visible otherwise.
		 */
		public void showOpenGL(boolean show) {
			mScreenshot.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		}
		
	};

	// -------------------------------------------------------------------------
	//
	// Outer Fragment
	//
	// -------------------------------------------------------------------------
	public static class PlayViewFragmentOuter extends PlayViewFragmentBase {

		@Override
		public void onResume() {
			super.onResume();
			// The left page (index 0) shows the previous channel and the right page shows the next
			// one. The EPG is not refreshed for either.
			Channel channel = mActivity.getPreviousOrNextChannel(mIndex == 0);
			updateUIForChannel(channel, true, false);
		}
	};

}
