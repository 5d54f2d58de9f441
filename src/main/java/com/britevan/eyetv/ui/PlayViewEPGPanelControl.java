/*
 * Shows the player's EPG info panel: channel number, current event title with progress, a
 * next-event line, and battery and signal icons. setChannel stores the channel and a flag, then
 * updateUi runs updateEPG, which finds the current and next events at the player's stream time and
 * passes them to setupEpgPanel. When the flag is set, updateEPG also reports the current event to
 * the activity. On the flat UI the constructor adds a themed background and a bottom margin that
 * clears the action bar.
 */
package com.britevan.eyetv.ui;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.ui.controls.EPGEventProgress;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.TextUtils;
import com.britevan.eyetv.utils.UIUtils;

import java.util.Vector;

public class PlayViewEPGPanelControl  extends PlayViewBaseViewControl implements View.OnClickListener, EyeTVDevice.EitListener {

	// last watched channel
	protected Channel mChannel = null;
	/**
	 * When true, every EPG refresh also pushes the current event to the activity; set by
	 * setChannel.
	 */
	protected boolean mUpdateCurrentEvent = false;

	// last watched channel/epg
	final TextView mChannelNum;
	final EPGEventProgress mChannelAndTimeCurEvent;
	final TextView mCurrentEvent;
	final TextView mNextEvent;
	final BatteryIndicator mBatteryIcon;
	final ImageView mNetworkIcon;

    public PlayViewEPGPanelControl(PlayViewActivity context, View v) {
        super(context, v.findViewById(R.id.epgpanel));
        
        mChannelNum = (TextView) findViewById(R.id.channel_number);
        mChannelAndTimeCurEvent = (EPGEventProgress) findViewById(R.id.channel_and_time_cur_event);
        mCurrentEvent = (TextView) findViewById(R.id.name_cur_event);
        mNextEvent = (TextView) findViewById(R.id.next_event);
		mBatteryIcon = (BatteryIndicator) findViewById(R.id.battery_icon);
        mNetworkIcon = (ImageView) findViewById(R.id.network_icon);
        
        EyeTVDevice device = context.getCurrentDevice();
        if (device != null) {
    	    // The initial signal level comes from the device's cached property; with no device,
    	    // both icons keep their layout defaults.
    	    setSignalQuality(device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertySignalQuality));
    		mBatteryIcon.initWithDevice(device);
        }

		FlatUiUtils.updateToLightFontPlayerEpgInfo(mChannelNum, mChannelAndTimeCurEvent, mCurrentEvent, mNextEvent);
        
        if (Config.isFlatUiEnabled()) {
        	// Tablet and phone use different background attributes of the theme.
        	TypedArray ta = mActivity.getTheme().obtainStyledAttributes(new int[] { (Config.isTabletMode() ?
            	R.attr.uiPlayerEpgInfoBackgroundTablet : R.attr.uiPlayerEpgInfoBackgroundPhone) });
        	Drawable actionBarBackground = ta.getDrawable(0);
        	ta.recycle();
	        UIUtils.setBackground(mContent, actionBarBackground);
	        updateOrientation(context.getResources().getConfiguration().orientation);
        }
    }
    
	//
	// updateOrientation
	//
	public void updateOrientation(int orientation) {
		if(!Config.isFlatUiEnabled()) { // handled only for Flat UI
			return;
		}
		
		// set epg panel margin
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
		int [] attrs = { android.R.attr.actionBarSize };
		TypedArray ta = mActivity.getTheme().obtainStyledAttributes(attrs);
		// Falls back to 0 if the theme defines no action bar size.
		int actionBarHeight = ta.getDimensionPixelSize(0, 0);
		ta.recycle();
		// The margin is the action bar height plus a padding dimension; for example, 112 px plus
		// 16 px puts the panel 128 px above the bottom.
		layoutParams.bottomMargin = actionBarHeight + mActivity.getResources().getDimensionPixelSize(
				Config.isTabletMode() ? R.dimen.flat_ui_playview_epg_info_padding_bottom_tablet :
					R.dimen.flat_ui_playview_epg_info_padding_bottom_phone);
		mContent.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
        // Clicks only restart the auto-hide timer.
        mActivity.restartControlsDisappearTimer();
	}

    @Override
    public void OnEitNextTimeChanged() {
        // An EIT next-time change is only logged; it does not refresh the panel.
        Log.i("EPG", "PlayViewEPGPanelControl.OnEitNextTimeChanged()");
    }
    
	//
	// channel stuff
	//
	/**
	 * Sets the current channel (changes the text caption etc.)
	 * @param chan the channel to show
	 */
	public void setChannel(Channel chan, boolean updateCurrentEvent) {
		// A null channel is stored as is; updateEPG still runs its lookups, but setupEpgPanel then
		// changes nothing.
		mChannel = chan;
		mUpdateCurrentEvent = updateCurrentEvent;
        
        updateUi(mActivity.getCurrentDevice());
	}
	
	@Override
	public void updateUi(EyeTVDevice device) {
	    updateEPG(device);
	}
	
	protected void updateEPG(EyeTVDevice device) {
		// Wall-clock time is used only when there is no device; otherwise the stream time is used,
		// so timeshifted playback shows the events at the playback position.
		long playerTimeNow = EPGUtils.getCurrentTimeSec();
		if(device != null) {
			playerTimeNow = device.playerGetStreamCurrentTime();
		}
		Vector<EPGEntry> curEpg = Globals.getEpgForChannel(mChannel, false, playerTimeNow, -1L);
		EPGEntry curEvent = EPGUtils.getCurrentEvent(playerTimeNow, curEpg);
		// Found relative to the current event; null when either is missing.
		EPGEntry nextEvent = EPGUtils.getNextEvent(curEpg, curEvent);
		
		if(true == mUpdateCurrentEvent) {
			// Update current epg.
			mActivity.updateCurrentEvent(curEvent);
		}
		
		// now setup the EPG panel.
		setupEpgPanel(playerTimeNow, curEvent, nextEvent);
	}

	public void setBatteryLevel(int batteryLevel) {
		mBatteryIcon.setBatteryLevel(batteryLevel);
	}
	
	public void setChargingState(int chargingState) {
		mBatteryIcon.setChargingState(chargingState);
	}

	public void setSignalQuality(int signalQuality) {
        // Scales the value to a level from 0 to 5 with rounding: 1000 gives 5, 500 gives 2.5,
        // rounded to 3, and 99 gives 0.
        int newSignalQuality = Math.round(5.0f * signalQuality / 1000);
        mNetworkIcon.setImageLevel(newSignalQuality);
	}
	
	//
	// setupEpgPanel
	//
	protected void setupEpgPanel(long playerTimeNow, EPGEntry curEvent, EPGEntry nextEvent) {
		if (mChannel == null) {
			return;
		}
		boolean showChannelIndex = mActivity.showChannelIndex();
		mChannelNum.setText(mChannel.getChannelNumberString(showChannelIndex));
		String currentEventText = "";
		if (curEvent != null) {
			currentEventText = curEvent.getTitle();
			// Debug builds append a rating string to the title.
			if (Feature.Debug.ShowEpgRatings) {
				String epgRatingDebugString = EPGUtils.getEpgRatingDebugString(curEvent);
				currentEventText += epgRatingDebugString;
			}
		}
		// Always set, so with no current event the old title is replaced by empty text.
		mCurrentEvent.setText(TextUtils.getFormattedEpgString(currentEventText));
        mChannelAndTimeCurEvent.setChannel(mChannel.getName(), curEvent, playerTimeNow);
        // add "next event" to info
        String nextEventText = "";
        // The line needs both events; the next event's start is shown as the current event's end,
        // followed by the next event's end and its title.
        if (curEvent != null && nextEvent != null) {
			nextEventText = String.format(getString(R.string.player_proginfo_next) +
					" %s-%s - %s", EPGUtils.getEndTime(curEvent), EPGUtils.getEndTime(nextEvent), nextEvent.getTitle());
			if (Feature.Debug.ShowEpgRatings) {
				String epgRatingDebugString = EPGUtils.getEpgRatingDebugString(nextEvent);
				nextEventText += epgRatingDebugString;
			}
        }
		mNextEvent.setText(TextUtils.getFormattedEpgString(nextEventText));
	}
}
