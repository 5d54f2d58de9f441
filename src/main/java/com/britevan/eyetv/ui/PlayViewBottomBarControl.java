/*
 * Builds and drives the bottom bar of the player view: a channel icon, number and EPG text that
 * open a channel-picker dialog, plus skip, scan, play/pause and record buttons. The constructor
 * always looks up every view, but it wires listeners and builds the dialog only when the flat UI
 * is enabled; setChannelButtonCaption, updateOrientation and updateUi also return early without
 * it. Button handlers act on the activity's current device and stop or restart the activity's
 * auto-hide timer for the controls. Trick-play state is kept in fields shared by trickPlayStart
 * and trickPlayStop, which long-press and release call as a pair.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.ui.controls.flat.FlatRecordButton;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.UIUtils;

public class PlayViewBottomBarControl extends PlayViewBaseViewControl {

	// channel properties
	protected Channel  mChannel;
	protected AlertDialog mChannelListPopup; // if Flat UI: channel list popup
	protected ListAdapter mAdapter; // if Flat UI: channel list adapter

	// Trickplay properties.
	protected EyeTVDevice.PlaybackTimes mPlaybackTimes = new EyeTVDevice.PlaybackTimes();
	protected boolean mWasPausedBeforTrickPlay = false; //< do we know if the player was paused before trickplay came into the game?
	/**
	 * Set by trickPlayStart, cleared by trickPlayStop, and read from outside through
	 * isInTrickPlayMode.
	 */
	protected boolean mInTrickPlayMode = false;
	
	// buttons
	protected final ImageButton mChannelIcon; // if Flat UI: channel icon
	protected final TextView mChannelNumber; // if Flat UI: channel number
	protected final TextView mEpgText; // if Flat UI: text of current epg event

	protected final LongPressButton mFastReverse; // if Flat UI: backward skip/scan button
	protected final ImageButton mPlayPause; // if Flat UI: play/pause button
	protected final LongPressButton mFastForward; // if Flat UI: forward skip/scan button
	protected final FlatRecordButton mRecord; // if Flat UI: recording button
	protected final TextView mAlignment; // if Flat UI: video alignment button
	protected final ImageButton mInfo; // if FlatUI: info button

	public PlayViewBottomBarControl(final PlayViewActivity activity, View v) {
		super(activity, v.findViewById(R.id.titlebar_flat_bottom));

        // The view fields are final, so they are all assigned before the flat-UI check; the early
        // return below would otherwise leave them unassigned.
        mChannelIcon = (ImageButton) findViewById(R.id.channel_icon);
        mChannelNumber = (TextView) findViewById(R.id.channel_number);
        mEpgText = (TextView) findViewById(R.id.epg_text);

        mFastReverse = (LongPressButton) findViewById(R.id.fastreverse);
        mPlayPause = (ImageButton) findViewById(R.id.playpause);
        mFastForward = (LongPressButton) findViewById(R.id.fastforward);
        mRecord = (FlatRecordButton) findViewById(R.id.record);
        mAlignment = (TextView) findViewById(R.id.alignment);
        mInfo = (ImageButton) findViewById(R.id.info);

		// Without the flat UI there are no listeners, no adapter and no dialog, so mAdapter stays
		// null and showChannelList does nothing.
		if(!Config.isFlatUiEnabled()) {
			return;
		}

		/*
		 * Build "channel&next programm" line
		 */
		if( mActivity.getChannelList() != null) {
			// With no channel list, mAdapter stays null; the dialog is still built, but
			// showChannelList will never show it.
			mAdapter = new ListAdapter(mActivity, mActivity.createListOfChannels(), 1);
		}
		// Built once and reused for every later show.
		createChannelListPopup();

		// wire up all the touch listeners.
		mChannelIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChannelList();
			}
		});
		mChannelNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChannelList();
			}
		});
		mEpgText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChannelList();
			}
		});
		UIUtils.setBackground(mEpgText, null);

		mFastReverse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap jumps 30 seconds back; a long press instead scans backward until release,
				// and release restores the earlier pause state.
				skip(-30);
			}});
		mFastReverse.setLongClickHandler(new OnLongClickHandler() {
			@Override
			public void OnLongClickReleased(View v) {
				trickPlayStop();
			}

			@Override
			public void OnLongClick(View v) {
				trickPlayStart(true);
			}});
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.restartControlsDisappearTimer();
				EyeTVDevice device = mActivity.getCurrentDevice();
				boolean didReset = false;
				if(device!=null) {
					// If the helper reports a reset, playback is forced to run instead of toggled,
					// so a tap after a reset never leaves the player paused.
					didReset = PlayerUtils.resetPositionOnMax(device, mPlaybackTimes);
				}
				if(didReset == true) {
					mActivity.playerSetPaused(false);
				} else {
					mActivity.playerTogglePause();
				}
			}});
		mFastForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				skip(30);
			}});
		mFastForward.setLongClickHandler(new OnLongClickHandler() {
			@Override
			public void OnLongClickReleased(View v) {
				trickPlayStop();
			}

			@Override
			public void OnLongClick(View v) {
				trickPlayStart(false);
			}});
		mRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.restartControlsDisappearTimer();
				EyeTVDevice device = mActivity.getCurrentDevice();
				if(device!=null) {
					// The device's recording state decides start or stop, not the button's checked
					// state; with no device the tap does nothing.
					if( device.playerIsRecordingInProgress() ) {
						onStopRecord(v);
					}else {
						onStartRecord(v);
					}
				}
			}});

		// Applies the initial button visibility for the current orientation.
		updateOrientation(activity.getResources().getConfiguration().orientation);

		// EPG font.
		FlatUiUtils.updateToLightFontPlayerBottomBar(mEpgText);
	}
	
	/**
	 * Creates the popup to select a channel
	 */
	protected void createChannelListPopup() {
		AlertDialog.Builder channelListPopupBuilder = new AlertDialog.Builder(mActivity);
		channelListPopupBuilder.setAdapter(mAdapter,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignores negative indexes, which are not list rows.
				if( which< 0) {
					return;
				}
				// The row's extra object is cast to Channel and passed as both arguments of
				// tuneWithScreenshot.
				Channel newChannel = (Channel) mAdapter.getItem(which).getExtraObject();
				if( newChannel != null)
				mActivity.tuneWithScreenshot(newChannel, newChannel);
			}});
		// Only phones get a Cancel button; on tablets the dialog is dismissed by touching outside
		// it.
		if( Config.isTabletMode() == false) {
			channelListPopupBuilder.setNegativeButton(android.R.string.cancel, null);
		}
		mChannelListPopup = channelListPopupBuilder.create();
		// Dismissal restarts the auto-hide timer that onShow stops, so the controls fade again
		// once the list closes.
		mChannelListPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mActivity.restartControlsDisappearTimer();
			}
		} );
		// Keeps the status bar hidden while the dialog is showing.
		mChannelListPopup.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mChannelListPopup.setCanceledOnTouchOutside(true);
		mChannelListPopup.setOnShowListener( new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// don't disappear while list is visible
				mActivity.stopControlsDisappearTimer();
				// customize for tablets
				if(Config.isTabletMode()) {
					// move popup menu to top of seekbar on the left
					Window window = mChannelListPopup.getWindow();
					WindowManager.LayoutParams wlLayoutParams=window.getAttributes();
					wlLayoutParams.gravity =  Gravity.BOTTOM | Gravity.LEFT;
					// With BOTTOM gravity, y is an offset up from the screen's bottom edge. If the
					// bar is 120 px tall, the dialog's bottom edge sits 120 px up, just above the
					// bar.
					wlLayoutParams.y = mContent.getHeight();
					wlLayoutParams.dimAmount = 0f;
					window.setAttributes(wlLayoutParams);
					window.setDimAmount(0f);
				}
				// scroll to right channel in channel list and highlight
	    	   	ChannelList channelList = mActivity.getChannelList();
	    	   	if(channelList != null) {
	    	   		// A negative index means the requested channel is not in the list, so nothing
	    	   		// is scrolled or checked.
	    	   		int position = channelList.getIndexForChannel(mActivity.getRequestedUiChannel());
	    	   		if(position>=0) {
	    	   			ListView lv = mChannelListPopup.getListView();
	    	   			if(lv != null) {
	    	   				int topIdx = lv.getFirstVisiblePosition();
	    	   				int bottomIdx = lv.getLastVisiblePosition();
	    	   				// Scrolls only when the row is off screen. If rows 3 to 9 are visible,
	    	   				// position 12 is moved to the top, while position 5 leaves the list
	    	   				// where it is.
	    	   				if(position < topIdx || position > bottomIdx ) {
	    	   					lv.setSelectionFromTop(position,0);
	    	   				}
	    	   				lv.setItemChecked(position, true);
	    	   			}
	    	   		}
	    	   	}
			}
		});
	}

	/**
	 * Called when the channel list button is clicked
	 */
	protected void showChannelList() {
		if( mAdapter == null)
			return;
    	// display channel switch dialog
	    mActivity.restartControlsDisappearTimer();
	    mChannelListPopup.show();
	    // On tablets the width comes from a dimension resource and is applied after show().
	    if( Config.isTabletMode() ) {
			WindowManager.LayoutParams wlLayoutParams=mChannelListPopup.getWindow().getAttributes();
			wlLayoutParams.width=mActivity.getResources().getDimensionPixelSize(R.dimen.flat_ui_playview_tablet_popup_width_channellist);
			mChannelListPopup.getWindow().setAttributes(wlLayoutParams);
		}
	}
	
	/**
	 * Called to update the channel button caption (e.g. because the channel has changed)
	 * @param chan the new channel
	 */
	public void setChannelButtonCaption(Channel chan) {
		if( (chan == null) || (!Config.isFlatUiEnabled()) ) { // for now only the flat ui needs to be updated
			return;
		}
		mChannel = chan;
        
        boolean showChannelIndex = mActivity.showChannelIndex();
        // Shows the channel number as a string, or its index, depending on the activity's setting.
        mChannelNumber.setText(mChannel.getChannelNumberString(showChannelIndex));
        
    	int iconId  = chan.getBroadcasterIconId();
    	if( iconId != 0) { // icon set?
    		mChannelIcon.setImageResource(iconId);
    	}
    	// Exactly one of the number and the icon is visible. With an icon id of 0 the number shows
    	// and the icon becomes INVISIBLE, keeping its layout space and its earlier image.
    	mChannelNumber.setVisibility(iconId == 0 ? View.VISIBLE : View.INVISIBLE);
    	mChannelIcon.setVisibility(iconId != 0 ? View.VISIBLE : View.INVISIBLE);
    	// Refreshes the play/pause icon, the record state and the EPG text for the new channel.
    	updateUi(mActivity.getCurrentDevice());
	}

	//
	// updateOrientation
	//
	public void updateOrientation(int orientation) {
		if(!Config.isFlatUiEnabled()) { // handled only for Flat UI
			return;
		}
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so phones in landscape get one EPG
		// line; portrait phones and all tablets get two.
		mEpgText.setMaxLines(2 == orientation && !Config.isTabletMode() ? 1 : 2);
		
		// check if it is a recording video.
    	boolean isRecordingPlay = false;
    	// True while a stored recording is being played rather than live TV.
    	isRecordingPlay = (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState());
		
		if(isRecordingPlay) {
			mChannelIcon.setVisibility(View.GONE);
			mChannelNumber.setVisibility(View.GONE);
			mRecord.setVisibility(View.GONE);
			if(Config.isTabletMode()) {
				mEpgText.setText(EyeTVApp.Recordings.getRecordingToShow().getRecordingTitle());
			} else {
				mEpgText.setText("");
			}
			// Orientation 1 is portrait; portrait phones hide every playback button.
			if(1 == orientation && !Config.isTabletMode()) { // if so hide all controls.
				mFastReverse.setVisibility(View.GONE);
				mPlayPause.setVisibility(View.GONE);
				mFastForward.setVisibility(View.GONE);
				mAlignment.setVisibility(View.GONE);
				mInfo.setVisibility(View.GONE);
			} else {
				mFastReverse.setVisibility(View.VISIBLE);
				mPlayPause.setVisibility(View.VISIBLE);
				mFastForward.setVisibility(View.VISIBLE);
				mAlignment.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the info button's slot in the layout.
				mInfo.setVisibility(View.INVISIBLE); // spaceholder
			}
		} else if(Config.isTimeshiftEnabled()) {
			if(1 == orientation && !Config.isTabletMode()) { // if so hide all controls.
				mFastForward.setVisibility(View.GONE);
				mPlayPause.setVisibility(View.GONE);
				mFastReverse.setVisibility(View.GONE);
				mRecord.setVisibility(View.GONE);
				mAlignment.setVisibility(View.GONE);
				mInfo.setVisibility(View.GONE);
			} else {
				mFastForward.setVisibility(View.VISIBLE);
				mPlayPause.setVisibility(View.VISIBLE);
				mFastReverse.setVisibility(View.VISIBLE);
				mRecord.setVisibility(View.VISIBLE);
				mAlignment.setVisibility(View.VISIBLE);
				mInfo.setVisibility(View.INVISIBLE); // spaceholder
			}
		} else {
			// Live TV without timeshift cannot seek, so every playback button is hidden in every
			// orientation.
			mFastForward.setVisibility(View.GONE);
			mPlayPause.setVisibility(View.GONE);
			mFastReverse.setVisibility(View.GONE);
			mRecord.setVisibility(View.GONE);
			mAlignment.setVisibility(View.GONE);
			mInfo.setVisibility(View.GONE);
		}
	}

	public boolean isInTrickPlayMode() {
		return mInTrickPlayMode;
	}
	
	protected void trickPlayStart(boolean isScanBackward) {
		// when trickplay starts stop the controls autohide timer
		mActivity.stopControlsDisappearTimer();
		
		mInTrickPlayMode = true;
		
		EyeTVDevice device = mActivity.getCurrentDevice();
		if(device != null) {
			// change to ff or rev mode
			mWasPausedBeforTrickPlay = device.playerIsPaused();
			// Scan mode with a signed speed: -2 for backward and 2 for forward.
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scan.swigValue(),(isScanBackward ? -1: 1)*2);
		}
	}

	protected void trickPlayStop() {
		EyeTVDevice device = mActivity.getCurrentDevice();
		if(device != null) {
			// Returns to normal play mode, then restores the pause state saved at start. With no
			// device, the pause state is not restored but the mode flag is still cleared.
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(),0);
			mActivity.playerSetPaused(mWasPausedBeforTrickPlay);
		}
		mInTrickPlayMode = false;
		
		// restart controls disappear timer
		mActivity.restartControlsDisappearTimer();
	}

	protected void skip(int offsetSec) {
		mActivity.restartControlsDisappearTimer();
		EyeTVDevice device = mActivity.getCurrentDevice();
		if(device != null) {
			// A negative offset jumps back (the reverse button passes -30). Mode None is set right
			// after, so the player is not left in skip mode.
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Skip.swigValue(),offsetSec);
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(),0);
		}
	}

	public void hidePopupControls() {
	}

	@Override
	public void updateUi(EyeTVDevice device) {
		if (device == null || !Config.isFlatUiEnabled()) {
			return;
		}
    	// Icons are resolved from the theme on each call; a missing attribute yields 0.
    	TypedArray ta = mActivity.getTheme().obtainStyledAttributes(new int[] { R.attr.actionPlayIcon });
		int srcPlayIcon = ta.getResourceId(0, 0);
		ta.recycle();
		ta = mActivity.getTheme().obtainStyledAttributes(new int[] { R.attr.actionPauseIcon });
		int srcPauseIcon = ta.getResourceId(0, 0);
		ta.recycle();
		// A paused player shows the play icon and a playing one shows the pause icon, so the
		// button offers the opposite action.
		if(device.playerIsPaused()){
			mPlayPause.setImageResource(srcPlayIcon);
		} else {
			mPlayPause.setImageResource(srcPauseIcon);
		}
		mRecord.setChecked(device.playerIsRecordingInProgress());
		
		String epgText = "";
		// Only tablets show the current event title here; phones always get empty text.
		if (mChannel != null && Config.isTabletMode()) {
			// Stream time is preferred over wall-clock time, so timeshifted playback shows the
			// event at the playback position.
			long playerTimeNow = EPGUtils.getCurrentTimeSec();
			if(device != null) {
				playerTimeNow = device.playerGetStreamCurrentTime();
			}
			EPGEntry curEpg = EPGUtils.getCurrentEvent(playerTimeNow, 
	        		Globals.getEpgForChannel(mChannel, false, playerTimeNow, -1L));
			if (curEpg != null) {
				epgText = curEpg.getTitle();
			}
		}
		mEpgText.setText(epgText);
	}
	
	//
	// Recording
	//
	
	protected void onStartRecord(View view) {
		mActivity.startRecording();
	}

	protected void onStopRecord(View view) {
		mActivity.stopRecording();
	}

	public void updateChannelControls() {
	}
}
