/*
 * Drives the flat-style title bar of the play view: a seek bar with elapsed or remaining time, a
 * volume button and a menu button. updateUi reads the device's playback times and maps them onto
 * the seek bar and the two time labels. Dragging the seek bar pauses the player, scrubs it, and
 * then restores the earlier pause state. The two buttons build AlertDialog popups from ListItem
 * rows: one for volume and audio track, one for picture zoom, subtitles, linked subchannels and
 * teletext. The popups stop the activity's controls-disappear timer while shown and restart it on
 * dismiss; subtitle drawing runs off a repeating timer.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.portablelib.swig.EITEventLinkage;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.EpgLinkageVector;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfo;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfoList;
import com.britevan.eyetv.portablelib.swig.TSPESType;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ESSeekBar;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.popups.playview.PlayViewPopupItemButton;
import com.britevan.eyetv.ui.popups.playview.PlayViewPopupItemGroupCaption;
import com.britevan.eyetv.ui.popups.playview.PlayViewPopupItemRadio;
import com.britevan.eyetv.ui.popups.playview.PlayViewPopupItemVideoScaling;
import com.britevan.eyetv.ui.popups.playview.PlayViewPopupItemVolumeBar;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayViewTitleBarControlFlat extends PlayViewTitleBarControlBase implements SeekBar.OnSeekBarChangeListener {		

	/**
	 * Menu item IDs; each row stores one, and the menu click handler reads it back with getId() to
	 * choose its action.
	 */
	protected final static int MENU_PICTURE = 1;
	protected final static int MENU_SUBTITLE = 2;
	protected final static int MENU_SUBCHANNEL = 3;
	protected final static int MENU_TELETEXT = 4;
	protected final static int MENU_SHARING = 5;
	
	/**
	 * Item IDs for the audio popup; only AUDIO_LANGUAGE is handled on click.
	 */
	protected final static int AUDIO_VOLUME = 1;
	protected final static int AUDIO_LANGUAGE = 2;
	
	/**
	 * Set by the subtitle menu: true once a track with index 0 or above is picked, false once
	 * "off" (-1) is picked; it decides which subtitle radio is checked.
	 */
	protected boolean mEnableSubtitles = false;
	
	/**
	 * Created with this control as callback and a value of 100; started when subtitles are turned
	 * on, and on each tick OnTimer asks the device to draw subtitles.
	 */
	private Timer mSubtitleTimer = new Timer(this, 100);
	
	/**
	 * Reused buffer that playerGetPlaybackTimes fills on every updateUi call; all its times use
	 * 90000 ticks per second.
	 */
	protected EyeTVDevice.PlaybackTimes mPlaybackTimes = new EyeTVDevice.PlaybackTimes();
	
	/**
	 * Pause state saved when a seek-bar drag starts and restored when it ends, so scrubbing leaves
	 * a playing stream playing.
	 */
	protected boolean mWasPausedBeforTrickPlay = false;
	
	private int mVolumeId = AudioManager.STREAM_MUSIC;
	private AudioManager mAudioManager = null;
	/**
	 * Highest index of the music stream, read once in the constructor; all volume conversions
	 * scale against it.
	 */
	private float mMaxVolume = 0.0f;
	
	/**
	 * Non-null only while the audio popup is open; its dismiss listener clears it, so
	 * updateVolumeUI leaves a closed popup alone.
	 */
	private PlayViewPopupItemVolumeBar mVolumeBar = null;
	/**
	 * Set by the volume bar's touch callbacks, so outside volume changes don't move the bar while
	 * the user drags it.
	 */
	private boolean mVolumeBarPressed = false;
	
	/**
	 * Held as a field so the zoom row's click listener can dismiss the menu; its dismiss listener
	 * sets it back to null.
	 */
	private AlertDialog mMenuPopup = null;
	
	protected TextView mTextViewTimeTotal;
	protected TextView mTextViewTimePosition;
	protected ESSeekBar mSeekBar;
	protected ImageButton mVolumeButton;
	protected ImageButton mMenuButton;
	
	public PlayViewTitleBarControlFlat (PlayViewActivity ac, View owner) {
		super(ac, owner, R.id.titlebar_flat);
		
		mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(mVolumeId);
		
		mTextViewTimeTotal = (TextView)findViewById(R.id.time_total);
		mTextViewTimePosition = (TextView)findViewById(R.id.time_position);
		
		mSeekBar = (ESSeekBar)findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Reversed except while a recording plays.
		mSeekBar.setReversed(Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState());
		
		mVolumeButton = (ImageButton)findViewById(R.id.volume);
		mVolumeButton.setImageLevel(3);
		mVolumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAudioPopup();
			}
		});
		
		mMenuButton = (ImageButton)findViewById(R.id.menu);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPopup();
			}
		});		
		
		// The seek bar row is shown only when timeshift is enabled or a recording is playing;
		// otherwise it is removed from the layout.
		findViewById(R.id.seekbar_layout).setVisibility(Config.isTimeshiftEnabled() || Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState() ? View.VISIBLE : View.GONE);
		
		updateOrientation(ac.getResources().getConfiguration().orientation);
		FlatUiUtils.updateToLightFontPlayerTitleBar(mTextViewTimeTotal, mTextViewTimePosition);
		// Sets the volume icon from the current stream level; no volume bar exists yet, so false
		// is passed.
		updateVolumeUI(false);
	}
	
	@Override
	public void updateUi(EyeTVDevice device) {
		if (null == device) {
			return;
		}
		
		// Example: minimum 0, maximum 600 s and current 570 s (as 90000-tick values) give
		// duration90 of 600 s and timeshiftRemaining90 of 30 s.
		device.playerGetPlaybackTimes(mPlaybackTimes);
		
		long duration90 = mPlaybackTimes.maximum90 - mPlaybackTimes.minimum90;
		long timeshiftRemaining90 = mPlaybackTimes.maximum90 - mPlaybackTimes.current90;
		long maximum = mPlaybackTimes.maximum90;
		long current = mPlaybackTimes.current90;
		
		// An empty buffer would make minimum equal maximum; adding one tick keeps the bar's range
		// nonzero.
		if (mPlaybackTimes.maximum90 == mPlaybackTimes.minimum90) {
			maximum += 1;
		}
		
		
		// if the timeshift to the last playback position is at most 2 seconds, or the
		// buffered duration is at most 5 seconds, then set the position of the seekbar to the end
		if (timeshiftRemaining90 / 90000 <= 2 || duration90 / 90000 <= 5) {
			// With 570 of 600 s nothing changes here; at 599 s, 1 s remaining is at most 2 s, so
			// the bar snaps to the end.
			current = maximum;
		}
		
		mSeekBar.setMinimum(mPlaybackTimes.minimum90);
		mSeekBar.setMaximum(maximum);
		// A pressed bar is under the user's finger, so only the range is updated and the thumb is
		// not moved.
		if (!mSeekBar.isPressed()) {
			mSeekBar.setPosition(current);
		}
		
		long minutes;
		long seconds;
		
		// Minutes are not reduced modulo 60, so a 90-minute buffer shows as "90:00"; 600 s shows
		// as "10:00".
		long totalDurationSec = duration90 / 90000;
		minutes = TimeUnit.SECONDS.toMinutes(totalDurationSec);
		seconds = TimeUnit.SECONDS.toSeconds(totalDurationSec) - TimeUnit.SECONDS.toMinutes(totalDurationSec)*60;
		
		mTextViewTimeTotal.setText(String.format("%02d:%02d", minutes, seconds));
		
		// Remaining time is worked out again from the possibly snapped current, so a snap to the
		// end gives 0 and shows "00:00".
		timeshiftRemaining90 = maximum - current;
		if (timeshiftRemaining90 / 90000 < 2) {
			timeshiftRemaining90 = 0;
		}
		
		// A recording shows elapsed time from its start; live timeshift shows the distance behind
		// the buffer end.
		if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {			
			long elapsedDuration90 = mPlaybackTimes.current90 - mPlaybackTimes.minimum90;
			long elapsedDurationSec = elapsedDuration90 / 90000;
			long elapsedDurationMinutes = TimeUnit.SECONDS.toMinutes(elapsedDurationSec);
			long elapsedDurationSeconds = TimeUnit.SECONDS.toSeconds(elapsedDurationSec) - TimeUnit.SECONDS.toMinutes(elapsedDurationSec)*60;
			mTextViewTimePosition.setText(String.format("%02d:%02d", elapsedDurationMinutes, elapsedDurationSeconds));
		} else {
			long timeshiftRemainingSec = timeshiftRemaining90 / 90000;
			minutes = TimeUnit.SECONDS.toMinutes(timeshiftRemainingSec);
			seconds = TimeUnit.SECONDS.toSeconds(timeshiftRemainingSec) - TimeUnit.SECONDS.toMinutes(timeshiftRemainingSec)*60;
			// Only a nonzero remaining time gets the minus sign, so 30 s behind shows "-00:30".
			mTextViewTimePosition.setText(String.format("%s%02d:%02d", (timeshiftRemaining90 / 90000 > 0) ? "-" : "", minutes, seconds));
		}
	}

	@Override
	public void stopSubtitleTimer() {
		mSubtitleTimer.stopTimer();
	}

	@Override
	public void updateVolumeUI(boolean updateVolumeBar) {
	
		if (updateVolumeBar) {		
			if (null != mVolumeBar) {
				if (!mVolumeBar.isPressed() && !mVolumeBarPressed) {
					// convertFromVolume reads the stream volume itself; for example volume 7 of
					// max 15 gives 466 on the 0–1000 bar.
					mVolumeBar.updateProgress(convertFromVolume(mAudioManager.getStreamVolume(mVolumeId)));
				}
			}
		}
		
		// Example: 7 of 15 is about 0.467, which falls in the (0.3, 0.6] band and gives image
		// level 2.
		float audioLevel = mAudioManager.getStreamVolume(mVolumeId) / mMaxVolume;
		
		if (audioLevel <= 0.05) {
			mVolumeButton.setImageLevel(0);
		} else if (audioLevel <= 0.3) {
			mVolumeButton.setImageLevel(1);
		} else if (audioLevel <= 0.6) {
			mVolumeButton.setImageLevel(2);
		} else {
			mVolumeButton.setImageLevel(3);
		}
	}

	@Override
	public void updateOrientation(int orientation) {
		// In landscape every control is shown; in portrait a phone keeps only the volume button,
		// while tablet mode shows everything.
		if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == orientation) {
			mTextViewTimeTotal.setVisibility(View.VISIBLE);
			mTextViewTimePosition.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);
			mVolumeButton.setVisibility(View.VISIBLE);
			mMenuButton.setVisibility(View.VISIBLE);
		} else if (android.content.res.Configuration.ORIENTATION_PORTRAIT == orientation) {
			mTextViewTimeTotal.setVisibility((Config.isTabletMode()) ? View.VISIBLE : View.GONE);
			mTextViewTimePosition.setVisibility((Config.isTabletMode()) ? View.VISIBLE : View.GONE);
			mSeekBar.setVisibility((Config.isTabletMode()) ? View.VISIBLE : View.GONE);
			mVolumeButton.setVisibility(View.VISIBLE);
			mMenuButton.setVisibility((Config.isTabletMode()) ? View.VISIBLE : View.GONE);
		}
	}
	
	private int convertToVolume(int volumeBarValue) {
		// Maps the 0–1000 bar range onto stream volume and truncates; bar 500 with max 15 gives 7
		// (7.5 rounded down).
		return (int) (volumeBarValue * mMaxVolume / 1000.0f) ;
	}
	
	private int convertFromVolume(int audioLevel) {
		return (int) ((1000.0f * mAudioManager.getStreamVolume(mVolumeId) ) / mMaxVolume);
	}
	
	/*
	 * show audio popup
	 */
	
	protected void showAudioPopup() {

		ArrayList<ListItem> popupItems = new ArrayList<ListItem>();
		
		// The popup always holds a volume caption and a volume bar; audio track rows follow only
		// when the device reports audio PIDs.
		popupItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.volume_header)));
		mVolumeBar = new PlayViewPopupItemVolumeBar(convertFromVolume(mAudioManager.getStreamVolume(mVolumeId)), new SeekBar.OnSeekBarChangeListener() {
				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mVolumeBarPressed = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mVolumeBarPressed = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Progress set by updateVolumeUI's updateProgress arrives with fromUser false and
				// is ignored, so only drags change the stream volume.
				if (true == fromUser) {
					// Flags of 0 change the volume without the system volume UI.
					mAudioManager.setStreamVolume(mVolumeId, convertToVolume(seekBar.getProgress()), 0);
					updateVolumeUI(false);
				}
			}
		});
		popupItems.add(mVolumeBar);
				
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (null != device) {
			int currentAudioIndex = device.playerGetAudioIndex();
			PMTPIDInfoList pidInfoList = device.playerGetAudioPIDInfoList();
			if (null != pidInfoList && pidInfoList.size() > 0) {
				popupItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.audio_header)));
				
				// The Japan layout applies only to one or two tracks; with more tracks it falls
				// through to the generic naming below.
				boolean isJapanAudioTrack = (true == PlayerUtils.countryIsJapan() && pidInfoList.size() <= 2);
				if (isJapanAudioTrack) {	
					
					// One track gives a single checked "main" row whose extra index is 0, whatever
					// the current index is.
					if (pidInfoList.size() == 1) {
						String japanName = getString(R.string.main_japan_audio_track);	
						PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(AUDIO_LANGUAGE, japanName, true);								
						item.setExtraObject(0);
						popupItems.add(item);
					} else {
						
						for (int i = 0 ; i < pidInfoList.size(); ++i) {
							PMTPIDInfo info = pidInfoList.get(i);
							if (null != info) {
								String title =getString(R.string.main_japan_audio_track); 		
								// With two tracks, the one with the Japanese language code is
								// labelled main and the other sub.
								if (info.getLanguageCode() == PlayerUtils.LANGUAGE_CODE_JAPAN ) {
									title = getString(R.string.main_japan_audio_track);					
								} else {
									title = getString(R.string.sub_japan_audio_track);					
								}								
								PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(AUDIO_LANGUAGE, title, currentAudioIndex == i);
								item.setExtraObject(i);
								popupItems.add(item);	
							}
						}
					}
				} else {
					for (int i = 0 ; i < pidInfoList.size(); ++i) {
						PMTPIDInfo info = pidInfoList.get(i);
						if (null != info) {
							
							// AC3 audio tracks are only offered for Australia
							boolean isAustralia = Settings.Global.LastSelectedCountry.getValue().equals("AU");
							boolean isAC3AudioTrack = (TSPESType.tsPESType_AC3 == info.getStreamType() || TSPESType.tsPESType_AC3Plus == info.getStreamType());
							if (!isAC3AudioTrack || isAustralia) {
								String title = PlayerUtils.getAudioTrackName(info);
								PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(AUDIO_LANGUAGE, title, currentAudioIndex == i);
								// The extra object holds the track's list index i, so device
								// indices stay right even when AC3 rows are skipped and positions
								// shift.
								item.setExtraObject(i);
								popupItems.add(item);	
							}
						}
					}						
				}
			}				
		}
		
		if (popupItems.size() <= 0) {
			mActivity.restartControlsDisappearTimer();
			return;
		}		
		
		final ListItem[] items = new ListItem[popupItems.size()];
		for (int i = 0; i < popupItems.size(); ++i) {
			items[i] = popupItems.get(i);
		}
	
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(mActivity);
		// Row clicks map the clicked position to the items array built above, so dialog rows and
		// items must stay in the same order.
		popupBuilder.setAdapter(new ListAdapter(mActivity, items, ListViewUtils.updateViewTypes(popupItems)), new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < 0) {
					return;
				}
				
				ListItem item = items[which];
				
				switch ((int) item.getId()) {
					case AUDIO_LANGUAGE:
					{
						// Only audio track rows carry an Integer extra; caption and volume-bar
						// rows have other IDs and take the default case.
						Integer index = (Integer)item.getExtraObject();
						if (null != index) {
							EyeTVDevice device = mActivity.getCurrentDevice();
							if (null != device) {
								device.playerSetAudioIndex(index);
							}
						}
					}
						
					default:
				}				
			}
		});	
		// Phones get a Cancel button; tablets rely on touching outside the dialog, which is
		// enabled below.
		if (!Config.isTabletMode()) {
			popupBuilder.setNegativeButton(android.R.string.cancel, null);			
		}
			
		final AlertDialog popup = popupBuilder.create();
        // Keeps the popup's window fullscreen so the status bar stays hidden over the video.
        popup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dropping the reference stops updateVolumeUI from pushing levels into a dialog
				// that is no longer visible.
				mVolumeBar = null;
				mVolumeBarPressed = false;
				
				mActivity.restartControlsDisappearTimer();
			}
		});
				
		popup.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Keeps the title bar on screen while the popup is open; onDismiss restarts the
				// timer.
				mActivity.stopControlsDisappearTimer();
				
				// set the position of the popup window, only on tablets
				if (Config.isTabletMode()) { 
					Window window = popup.getWindow();
					WindowManager.LayoutParams wlp = window.getAttributes();
					wlp.gravity = Gravity.TOP | Gravity.RIGHT;
					// On tablets the popup is anchored at the top right, offset down by mContent's
					// height, with no background dimming.
					wlp.y = mContent.getHeight();
					wlp.dimAmount=0.0f;
					window.setAttributes(wlp);
					window.setDimAmount(0.0f);
				}
			}
		});
						
        popup.setCanceledOnTouchOutside(true);
        popup.show();
        
      // set the width of the popup window, by using the constraint dimension, only on tablets
        if (Config.isTabletMode()) { 
        	WindowManager.LayoutParams lp = popup.getWindow().getAttributes();
        	// On tablets the popup width comes from the dimension resource and is applied to the
        	// shown dialog's window.
        	lp.width = mActivity.getResources().getDimensionPixelSize(R.dimen.flat_ui_playview_tablet_popup_width_topbar);
        	popup.getWindow().setAttributes(lp);
        }
	}	
	
	/*
	 * show menu popup
	 */
	
	protected void showMenuPopup() {
		
		// Stopped at once here; each early return and the dismiss listener restart it.
		mActivity.stopControlsDisappearTimer();
		
		ArrayList<ListItem> popupMenuItems = new ArrayList<ListItem>();
			
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (null != device) {		
								
			// add picture menu group
			int[] zoomTypes = device.playerGetCountOfAvailableZoomTypes();
			
			if (null != zoomTypes && zoomTypes.length > 0) {
				int zoomType = device.playerGetZoomType();
				
				popupMenuItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.picture_header)));
				// The zoom row gets every available zoom type plus the current one; each clicked
				// view's tag holds the chosen type, and the click closes the menu.
				popupMenuItems.add(new PlayViewPopupItemVideoScaling(zoomTypes, zoomType, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer type = (Integer)v.getTag();
						if (null != type) {
							device.playerSetZoomType(type, true);
						}
						if (null != mMenuPopup) {
							mMenuPopup.dismiss();
						}
					}
				}));
			}
		}
		
		// add subtitle menu group
		if (Feature.Subtitle && null != device) {
			
			popupMenuItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.subtitle_header)));
			
			// In Japan subtitles are offered only as off (-1) and on (0), with no per-track list.
			boolean isJapanAudioTrack = (true == PlayerUtils.countryIsJapan());
			if (isJapanAudioTrack) {
				PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(MENU_SUBTITLE, getString(R.string.subtitle_off), !mEnableSubtitles);
				item.setExtraObject(-1);
				popupMenuItems.add(item);
				
				item = new PlayViewPopupItemRadio(MENU_SUBTITLE, getString(R.string.subtitle_on), true == mEnableSubtitles);
				item.setExtraObject(0);
				popupMenuItems.add(item);				
			} else {
				
				int subtitleIndex = device.playerGetSubtitleIndex();
				
				PMTPIDInfoList subtitlePIDInfoList = device.playerGetSubtitlePIDInfoList();
					
				// "Off" is checked unless a track list exists, the device has a subtitle index
				// other than -1 and subtitles are enabled here.
				boolean isSelected = null != subtitlePIDInfoList &&
					subtitlePIDInfoList.size() > 0 &&
					subtitleIndex != -1 &&
					mEnableSubtitles;
				
				PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(MENU_SUBTITLE, getString(R.string.subtitle_off), isSelected == false);
				item.setExtraObject(-1);
				popupMenuItems.add(item);
						
				if (null != subtitlePIDInfoList && subtitlePIDInfoList.size()> 0) {
					for (int i = 0; i < subtitlePIDInfoList.size(); ++i) {
						PMTPIDInfo info = subtitlePIDInfoList.get(i);
						if (null != info) {
														
							// The second argument tells the naming helper whether this is the only
							// subtitle track.
							String trackName = PlayerUtils.getSubtitleTrackName(info, (subtitlePIDInfoList.size() == 1));
								
							// A track is checked only when it is the device's current index and
							// subtitles are enabled.
							PlayViewPopupItemRadio itemTrack = new PlayViewPopupItemRadio(MENU_SUBTITLE, trackName, subtitleIndex == i && true == mEnableSubtitles);
							itemTrack.setExtraObject(i);
							popupMenuItems.add(itemTrack);
						}
					}				
				}				
			}
		}
		
		// add subchannel group
		EPGEntry event = mActivity.getCurrentEvent();
		Channel channel = mActivity.getCurrentChannel();
		
		if (null != event && null != channel) {
			// Each EPG linkage of the current event becomes one subchannel radio row; the row
			// matching the current channel's sid and onid is checked.
			EpgLinkageVector epgLinkageVector = event.getLinkageList();
			if (null != epgLinkageVector && epgLinkageVector.size() > 0) {
				popupMenuItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.channel_subchannel)));
				
				for (int i = 0 ; i < epgLinkageVector.size(); ++i) {
					EITEventLinkage l = epgLinkageVector.get(i);
					if (null != l) {
						// deep copy
						EITEventLinkage linkage = new EITEventLinkage();
						
						linkage.setLabel(l.getLabel());
						linkage.setSid(l.getSid());
						linkage.setTsid(l.getTsid());
						linkage.setOnid(l.getOnid());
						
						boolean isCurrentChannel = (null != channel && channel.getSid() == linkage.getSid() && channel.getOnid() == linkage.getOnid());
						PlayViewPopupItemRadio item = new PlayViewPopupItemRadio(MENU_SUBCHANNEL, linkage.getLabel(), isCurrentChannel);					
						// The copied linkage is stored on the row so the click handler can look up
						// its sid and onid later.
						item.setExtraObject(linkage);
						popupMenuItems.add(item);
					}
				}
			}
		}
		
		// add teletext group
		if (Feature.Teletext) {
			// Adds a caption and a button row, both titled with the teletext header string.
			popupMenuItems.add(new PlayViewPopupItemGroupCaption(getString(R.string.teletext_header)));
			
			PlayViewPopupItemButton item = new PlayViewPopupItemButton(MENU_TELETEXT, getString(R.string.teletext_header));
			popupMenuItems.add(item);
		}
		
		if (Feature.Sharing) {
			
		}
		
		if (popupMenuItems.size() <= 0) {
			mActivity.restartControlsDisappearTimer();
			return;
		}		
		
		final ListItem[] items = new ListItem[popupMenuItems.size()];
		for (int i = 0; i < popupMenuItems.size(); ++i) {
			items[i] = popupMenuItems.get(i);
		}
		
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(mActivity);
		popupBuilder.setAdapter(new ListAdapter(mActivity, items, ListViewUtils.updateViewTypes(popupMenuItems)), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < 0) {
					return;
				}
				
				ListItem item = items[which];
				
				switch ((int) item.getId()) {
				case MENU_SUBTITLE:
				{
					EyeTVDevice device = mActivity.getCurrentDevice();
					if (null != device) {
						Integer index = (Integer) item.getExtraObject() ;
						// An extra of -1 means off; any index of 0 or above turns subtitles on and
						// starts the drawing timer.
						mEnableSubtitles = (index >= 0);
						device.playerSetSubtitleIndex(index);
						if (true == mEnableSubtitles) {
							mSubtitleTimer.startTimer();
						} else {
							mSubtitleTimer.stopTimer();
							// Turning off also stops the timer first, so no draw call runs after
							// the subtitle is disabled.
							device.playerDisableSubtitle();
						}
					}
				}
				break;
				
				case MENU_SUBCHANNEL:
				{					
					boolean channelFound = false;
					
					EITEventLinkage linkage =(EITEventLinkage)item.getExtraObject();
					if (null != linkage) {					
						ChannelList list = Globals.getChannelList();
						// Linear search of the global channel list; the first channel whose sid
						// and onid both match the linkage is tuned, and a toast appears if none
						// matches.
						for (int i = 0; i < list.getCount(); ++i) {
							Channel c = list.getChannel(i);
							if (c.getSid() == linkage.getSid() && c.getOnid() == linkage.getOnid()) {
								// Tunes to the matched channel, passing the current UI channel
								// along with it.
								mActivity.tuneWithScreenshot(c, mActivity.getCurrentUiChannel());
								channelFound = true;
								break;								
							}
						}
					}
					
					if (!channelFound) {
						Toast.makeText(mActivity, "Channel not found", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
				default:
					break;
				}				
			}
		});	
		if (!Config.isTabletMode()) {
			popupBuilder.setNegativeButton(android.R.string.cancel, null);			
		}
			
		// The dialog is kept in mMenuPopup before show so the zoom listener and show listener can
		// reach it.
		mMenuPopup = popupBuilder.create();
		mMenuPopup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		mMenuPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
			@Override
			public void onDismiss(DialogInterface dialog) {		
				mMenuPopup = null;
				
				mActivity.restartControlsDisappearTimer();
			}
		});

		mMenuPopup.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface intf) {
				mActivity.stopControlsDisappearTimer();
				
				// set the position of the popup window, only on tablets
				if (Config.isTabletMode()) { 
					Window window = mMenuPopup.getWindow();
					WindowManager.LayoutParams wlp = window.getAttributes();
					wlp.gravity = Gravity.TOP | Gravity.RIGHT;
					wlp.y = mContent.getHeight();
					wlp.dimAmount=0.0f;
					window.setAttributes(wlp);
					window.setDimAmount(0.0f);
				}
			}
		});

			
		mMenuPopup.setCanceledOnTouchOutside(true);
		mMenuPopup.show();
		
		// set the width of the popup window, by using the constraint dimension, only on tablets
        if (Config.isTabletMode()) {
        	WindowManager.LayoutParams lp = mMenuPopup.getWindow().getAttributes();
        	lp.width = mActivity.getResources().getDimensionPixelSize(R.dimen.flat_ui_playview_tablet_popup_width_topbar);
        	mMenuPopup.getWindow().setAttributes(lp);        	
        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Scrubs to the bar's own position, which uses the 90000-tick range set in updateUi, not
		// the progress argument.
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (fromUser && device != null) {
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), mSeekBar.getPosition());
		}		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (null != device) {
			// Remembers whether playback was paused, then pauses and enters scrub mode at the
			// touched position.
			mWasPausedBeforTrickPlay = device.playerIsPaused();
			
			mActivity.playerSetPaused(true);
			
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), mSeekBar.getPosition());
		}
		
		// Keeps the controls visible for the whole drag; onStopTrackingTouch restarts the timer.
		mActivity.stopControlsDisappearTimer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (null != device) {	
			// Blocks the calling thread for 500 before leaving scrub mode.
			ThreadUtils.sleep(500);
			
			// Ends trick play at one tick past the bar position, then restores the pause state
			// saved at touch start.
			device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), mSeekBar.getPosition() + 1);
			mActivity.playerSetPaused(mWasPausedBeforTrickPlay);
		}
		
		mActivity.restartControlsDisappearTimer();
	}
	
	@Override
	public boolean OnTimer(Timer timer) {
		// Only the subtitle timer is handled here and reports true; any other timer goes to the
		// base class.
		if (mSubtitleTimer == timer) {
			EyeTVDevice device = mActivity.getCurrentDevice();
			if (null != device) {
				device.playerDrawSubtitle();
			}
			
			return true;
		}
		return super.OnTimer(timer);
	}
	
	/**
	 * An Intent subclass that holds one extra object through setTag and getTag.
	 */
	class MyIntent extends Intent {
		Object mTag = null;
		
		void setTag(Object tag) {
			mTag = tag;
		}
		
		Object getTag() {
			return mTag;
		}
	}
	
}
