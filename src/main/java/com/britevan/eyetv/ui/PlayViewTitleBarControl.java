/*
 * Drives the title bar over the video player: the channel caption with previous/next tuning, and
 * popups for the channel list, audio/subtitle/linkage/teletext settings, zoom types and volume.
 * The constructor finds the buttons and builds each popup with a key listener, so MENU steps
 * through channel list, settings and scale in turn. It also wires clicks to the show methods,
 * which keep the controls on screen by stopping the activity's disappear timer. Settings lists are
 * rebuilt from the current device each time the popup opens and are stored in mSettings by section
 * title; taps on their items come back through onItemClicked, which dispatches on the item id.
 * Closing a popup, or finishing a click outside remote control mode, restarts the disappear timer,
 * and a separate timer asks the device to draw subtitles while they are enabled.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.CTSPlayerZoomType;
import com.britevan.eyetv.portablelib.swig.EITEventLinkage;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.EpgLinkageVector;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfo;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfoList;
import com.britevan.eyetv.portablelib.swig.TSPESType;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.controls.ToggleTextItemTiled;
import com.britevan.eyetv.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayViewTitleBarControl extends PlayViewTitleBarControlBase
		implements StdList.OnClickListener, PopupWindow.OnDismissListener {
	public static final String TAG = "PlayViewTitleBarControl";

	/**
	 * Item ids given to settings list entries; onItemClicked switches on them to decide what a tap
	 * does.
	 */
	private static final int LISTID_SETTING_AUDIO = 1;
	private static final int LISTID_SETTING_SUBTITLE = 2;
	private static final int LISTID_SETTING_TELETEXT = 3;
	private static final int LISTID_SETTING_SHARE = 4;
	private static final int LISTID_SETTING_LINKAGE = 5;

	/**
	 * Audio stream whose volume the slider reads and sets, and whose maximum is read in the
	 * constructor.
	 */
	private int mVolumeId = AudioManager.STREAM_MUSIC;
	private AudioManager mAudioManager = null;
	/**
	 * Stream maximum, kept as a float so the slider conversions divide in floating point before
	 * truncating.
	 */
	private float mMaxVolume = 0;
	// Define timer used to grab subtitle data and draw
	protected boolean mEnableSubtitles = false;
	/**
	 * Its ticks come back to OnTimer; subtitle item clicks start and stop it, and so does
	 * stopSubtitleTimer.
	 */
	private Timer mSubtitleTimer = new Timer(this, 100);

	/**
	 * Settings item lists keyed by the localized section title; changeRightIcon looks the clicked
	 * section up here, so a list must be stored before its section is added to the popup.
	 */
	private final HashMap<String, List<? extends ListItem>> mSettings;
	/**
	 * Which popup the next MENU press opens; advanced by showNextPopUp and set by showFirstPopUp.
	 */
	private PopUpId mNextPopUp = PopUpId.PopUpChannelList;

	private ImageButton mSettingsBtn;
	private Button mChannelBtn;
	private ImageButton mVolumeBtn;
	private SeekBar mVolumeBar;
	private ImageButton mScaleBtn;

	private VolumePopup mVolumePopup;
	private ScalePopup mScalePopup;
	private SettingsPopup mSettingsPopup;
	private StdListPopup mChannelListPopup;
	private SettingsPopup mDebugPopup;

	private ImageButton mNextChannel;
	private ImageButton mPrevChannel;
	private Button mDebugBtn;

	/**
	 * Order for MENU cycling; showNextPopUp only ever assigns channel list, settings and scale, so
	 * PopUpVolume would fall to its default branch.
	 */
	private enum PopUpId {
		PopUpChannelList, PopUpSettings, PopUpVolume, PopUpScale
	}

	public PlayViewTitleBarControl(PlayViewActivity activity, View rootView) {
		super(activity, rootView, R.id.titlebar_playview);
		mSettings = new HashMap<String, List<? extends ListItem>>();

		mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(mVolumeId);

		mChannelBtn = (Button) findViewById(R.id.btn_channel);
		mSettingsBtn = (ImageButton) findViewById(R.id.btn_settings);
		mVolumeBtn = (ImageButton) findViewById(R.id.btn_sound_vol);
		mScaleBtn = (ImageButton) findViewById(R.id.btn_scale);

		// MENU pressed inside any of these popups hides them all and opens the next one in the
		// cycle, so the popups can be stepped through with the key alone.
		mChannelListPopup = new StdListPopup(mActivity, mChannelBtn,
				PlayViewTitleBarControl.this, new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_MENU) {
							showNextPopUp();
							return true;
						}
						return false;
					}
				});

		mChannelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChannelList();
			}
		});

		mNextChannel = (ImageButton) findViewById(R.id.btn_channel_next);
		mNextChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false asks the activity for the next channel and true for the previous one; the
				// same channel is passed as both tuning arguments.
				Channel nextChannel = mActivity
						.getPreviousOrNextChannel(false);
				mActivity.tuneWithScreenshot(nextChannel, nextChannel);
			}
		});

		mPrevChannel = (ImageButton) findViewById(R.id.btn_channel_prev);
		mPrevChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Channel prevChannel = mActivity.getPreviousOrNextChannel(true);
				mActivity.tuneWithScreenshot(prevChannel, prevChannel);
			}
		});

		mScalePopup = new ScalePopup(mActivity, mScaleBtn,
				PlayViewTitleBarControl.this, new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_MENU) {
							showNextPopUp();
							return true;
						}
						return false;
					}
				});

		mVolumePopup = new VolumePopup(mActivity, mVolumeBtn,
				PlayViewTitleBarControl.this, new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_MENU) {
							showNextPopUp();
							return true;
						}
						return false;
					}
				});

		// The seek bar lives in the volume popup's content view, not the title bar, so it is found
		// there. A max of 1000 gives the slider finer steps than the stream range; with a stream
		// maximum of 15, each stream step covers about 67 slider units.
		mVolumeBar = (SeekBar) mVolumePopup.getContentView().findViewById(
				R.id.volbar);
		mVolumeBar.setMax(1000);
		// Start with the loudest icon; updateVolumeUI just below replaces it with the level for
		// the real stream volume.
		mVolumeBtn.setImageLevel(3);

		updateVolumeUI(true);

		mVolumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// setProgress calls from updateVolumeUI also fire this listener; the
						// fromUser check keeps them from writing the volume back to the stream.
						if (true == fromUser) {
							int maxIndex = mVolumeBar.getMax();
							int progressIndex = mVolumeBar.getProgress();
							// Slider to stream volume, truncated: with a maximum of 15, progress
							// 500 gives 500*15/1000 = 7.5, so volume 7. Flags 0 asks for no system
							// volume UI.
							int newVolume = (int) (progressIndex * mMaxVolume / maxIndex);
							mAudioManager.setStreamVolume(mVolumeId, newVolume, 0);

							// false keeps the thumb where the user dragged it; a resync would snap
							// it to the rounded stream volume (7 becomes 466 in the example
							// above). Only the icon level is refreshed.
							updateVolumeUI(false);
						}
					}
				});

		mSettingsPopup = new SettingsPopup(mActivity, mSettingsBtn,
				PlayViewTitleBarControl.this, new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_MENU) {
							showNextPopUp();
							return true;
						}
						return false;
					}
				});

		mSettingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettings();
			}
		});

		mVolumeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVolume();
			}
		});

		mScaleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScale();
			}
		});

		/*
		 * Fill the channel list popup; selecting an entry tunes to it.
		 */
		mChannelListPopup.setupList(
				mActivity.createListOfChannels(),
				new StdList.OnClickListener() {
					@Override
					public void onItemClicked(ListItem item, View v) {
						// The popup closes before tuning; the item's extra object holds the
						// Channel it was built for.
						mChannelListPopup.dismiss();
						Channel channel = (Channel) item.getExtraObject();
						mActivity.tuneWithScreenshot(channel, channel);
					}

					@Override
					public boolean onItemLongClick(ListItem item, View v) {
						return false;
					}
				}, 1);

		/*
		 * Back button, hidden when running as remote control.
		 */
		Button goBack = (Button) findViewById(R.id.btn_left);
		// The layout may lack a back button, hence the null check.
		if (null != goBack) {
			if (true == Feature.RemoteControl) {
				goBack.setVisibility(View.GONE);
			} else {
				goBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
			}
		}

		/*
		 * Update channel navigation UI.
		 */
		updateChannelControls();

		/*
		 * Show debug menu.
		 */
		mDebugBtn = (Button) findViewById(R.id.btn_debug);
		// The debug popup is built even when the button is missing; only its visibility, list and
		// click handling depend on the button.
		mDebugPopup = new SettingsPopup(mActivity, mDebugBtn,
				PlayViewTitleBarControl.this);
		if (null != mDebugBtn) {
			// Shown only when Feature.Debug.Player is set.
			mDebugBtn.setVisibility((Feature.Debug.Player) ? View.VISIBLE
					: View.GONE);

			/*
			 * Update debug popup list.
			 */
			updateDebugUI();

			mDebugBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.stopControlsDisappearTimer();
					mActivity.showControls(true);
					mDebugPopup.show(0, -10);
				}
			});
		} /* endif (null != mDebugBtn) */
	}

	@Override
	public void setChannelButtonCaption(Channel nextChannel) {
		// Get the selected channels title
		String name = "";
		// A null channel clears the caption to an empty string rather than keeping the previous
		// name.
		if (nextChannel != null)
			name = nextChannel.getName();
		mChannelBtn.setText(name);
	}

	/**
	 * Maps a player zoom type value to its icon; any value not listed gets the black bars icon,
	 * the same as kZoomTypeBlackBars.
	 */
	int getResourceFromZoomType(int zoomType) {
		if (zoomType == CTSPlayerZoomType.kZoomTypeBlackBars.swigValue()) {
			return R.drawable.zoom_black_bars;
		} else if (zoomType == CTSPlayerZoomType.kZoomTypeNoBlackBars
				.swigValue()) {
			return R.drawable.zoom_no_bars;
		} else if (zoomType == CTSPlayerZoomType.kZoomType1x.swigValue()) {
			return R.drawable.zoom_x1;
		} else if (zoomType == CTSPlayerZoomType.kZoomType15x.swigValue()) {
			return R.drawable.zoom_x15;
		} else if (zoomType == CTSPlayerZoomType.kZoomType2x.swigValue()) {
			return R.drawable.zoom_x2;
		} else {
			return R.drawable.zoom_black_bars;
		}
	}

	@Override
	public void updateScaleButton() {
		// With no current device the icon stays unchanged.
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			int zoomType = device.playerGetZoomType();

			int scaleIcon = getResourceFromZoomType(zoomType);
			mScaleBtn.setImageResource(scaleIcon);
		}
	}

	@Override
	public void updateChannelControls() {

		final boolean remoteControl = Feature.RemoteControl;

		// Any recording state other than RecordingNone hides both channel stepping and the
		// caption, which removes the ways to switch channel from the title bar.
		final boolean isNotRecording = Recordings.RecordingState.RecordingNone == EyeTVApp.Recordings
				.getRecordingState();

		// Remote control mode hides prev/next and volume but keeps the caption; for example,
		// remote control while not recording shows only the caption button.
		boolean showTiledChannelNav = !remoteControl && isNotRecording;
		boolean showChannelCaption = isNotRecording;
		boolean showVolCtrl = !remoteControl;

		/*
		 * Show channel navigation UI.
		 */
		if (true == showTiledChannelNav) {
			mNextChannel.setVisibility(View.VISIBLE);
			mPrevChannel.setVisibility(View.VISIBLE);
		} else {
			mNextChannel.setVisibility(View.GONE);
			mPrevChannel.setVisibility(View.GONE);
		}

		/*
		 * Show channel caption.
		 */
		if (true == showChannelCaption) {
			mChannelBtn.setVisibility(View.VISIBLE);
		} else {
			mChannelBtn.setVisibility(View.GONE);
		}

		/*
		 * Show volume UI.
		 */
		if (true == showVolCtrl) {
			mVolumeBtn.setVisibility(View.VISIBLE);
		} else {
			mVolumeBtn.setVisibility(View.GONE);
		}
	}

	public void showChannelList() {
		// Each show method first stops the disappear timer and forces the controls visible so the
		// title bar does not hide under an open popup; onDismiss restarts the timer.
		mActivity.stopControlsDisappearTimer();
		mActivity.showControls(true);
		// A requested channel that is not in the list (index below 0) leaves the selection
		// unchanged.
		mChannelListPopup.show(0, 0);
		ChannelList chList = mActivity.getChannelList();
		if (null != chList) {
			Channel channel = mActivity.getRequestedUiChannel();
			int channelListPos = chList.getIndexForChannel(channel);
			if (channelListPos >= 0)
				mChannelListPopup.setSelected(channelListPos);
		}
	}

	public void showSettings() {
		mActivity.stopControlsDisappearTimer();
		mActivity.showControls(true);
		// Lists are rebuilt on every opening so they reflect the tracks of the program playing
		// now.
		updateSettingsUI();
		mSettingsPopup.show(0, -10);
	}

	public void showVolume() {
		mActivity.stopControlsDisappearTimer();
		mActivity.showControls(true);
		// true resyncs the slider from the stream volume, which may have changed elsewhere since
		// the last opening.
		updateVolumeUI(true);
		mVolumePopup.show(0, -10);
	}

	public void showScale() {
		mActivity.stopControlsDisappearTimer();
		mActivity.showControls(true);
		updateScaleUI();
		// If the device has no zoom types, the popup stays closed and the disappear timer is
		// restarted; nothing else would restart it after the stop above.
		if (mScalePopup.getButtonsCount() > 0)
			mScalePopup.show(0, -10);
		else
			mActivity.restartControlsDisappearTimer();
	}

	@Override
	public void showFirstPopUp() {
		showChannelList();
		// The channel list is already open, so the next MENU press moves on to settings.
		mNextPopUp = PopUpId.PopUpSettings;
	}

	public void showNextPopUp() {
		// Any open popup closes first, so at most one of the cycle is visible.
		hidePopupControls();
		// The cycle is channel list, settings, scale, then back again; any other value resets to
		// the channel list without opening anything.
		switch (mNextPopUp) {
		case PopUpChannelList:
			showChannelList();
			mNextPopUp = PopUpId.PopUpSettings;
			break;
		case PopUpSettings:
			showSettings();
			mNextPopUp = PopUpId.PopUpScale;
			break;
		case PopUpScale:
			showScale();
			mNextPopUp = PopUpId.PopUpChannelList;
			break;
		default:
			mNextPopUp = PopUpId.PopUpChannelList;
			break;
		}
	}

	private void updateScaleUI() {
		// Buttons are cleared first so repeated openings do not pile up; each zoom type value in
		// the returned array becomes a button carrying that value and the device.
		mScalePopup.removeAllButtons();
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			int[] availableZoomTypes = device
					.playerGetCountOfAvailableZoomTypes();
			if (availableZoomTypes != null) {
				for (int type = 0; type < availableZoomTypes.length; ++type) {
					int buttonImage = getResourceFromZoomType(availableZoomTypes[type]);
					mScalePopup.addImageButton(buttonImage,
							availableZoomTypes[type], device);
				}
			}
		}
	}

	private void updateSettingsUI() {
		// Sections are added in a fixed order: audio, subtitles, linkage, teletext. Audio and
		// linkage need at least one entry; subtitles need more than one because that list always
		// starts with the off entry; teletext is always added when the feature is on.
		mSettingsPopup.removeAllViews();
		List<SimpleTextItem> audioList = createAudioList();
		if (audioList != null && (audioList.size() > 0)) {
			mSettings.put(getString(R.string.audio_header), audioList);
			addSectionSettingToPopup(R.string.audio_header, true);
		}

		if (Feature.Subtitle) {
			List<SimpleTextItem> subtitleList = createSubtitleList();
			if (subtitleList != null && (subtitleList.size() > 1)) {
				mSettings.put(getString(R.string.subtitle_header),
						subtitleList);
				addSectionSettingToPopup(R.string.subtitle_header, true);
			}
		}

		List<SimpleTextItem> epgLinkageList = createLinkageList();
		if (epgLinkageList != null) {
			if (epgLinkageList.size() > 0) {
				mSettings.put(getString(R.string.channel_subchannel),
						epgLinkageList);
				addSectionSettingToPopup(R.string.channel_subchannel, true);
			}
		}

		if (Feature.Teletext) {
			List<ToggleTextItemTiled> teletextList = createTeletextList();
			mSettings.put(getString(R.string.teletext_header), teletextList);
			addSectionSettingToPopup(R.string.teletext_header, false);
		}

		boolean sharingEnabled = Feature.Sharing;
	}

	@Override
	public void stopSubtitleTimer() {
		/*
		 * Stop subtitle rendering.
		 */
		mSubtitleTimer.stopTimer();
	}

	/**
	 * The debug popup gets one section with title 0 and an empty item list; its click handler only
	 * shows a toast.
	 */
	private void updateDebugUI() {
		mDebugPopup.removeAllViews();

		List<SimpleTextItem> textList = new ArrayList<SimpleTextItem>();
		StdList.OnClickListener listClickListener = new StdList.OnClickListener() {
			@Override
			public void onItemClicked(ListItem item, View v) {
				Toast.makeText(mActivity, "Result -> " + -2342,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean onItemLongClick(ListItem item, View v) {
				return false;
			}
		};
		mDebugPopup.addSectionSetting(0, textList, listClickListener, false,
				true);
	}

	/**
	 * Reads the list back from mSettings under the same localized title used to store it, and adds
	 * it with this class as the click listener.
	 */
	private void addSectionSettingToPopup(int sectionTitle, boolean addDivider) {
		mSettingsPopup.addSectionSetting(sectionTitle,
				mSettings.get(getString(sectionTitle)), this, addDivider, false);
	}

	/**
	 * Returns an empty list, never null, when there is no device or no audio PID info.
	 */
	private List<SimpleTextItem> createAudioList() {
		List<SimpleTextItem> list = new ArrayList<SimpleTextItem>();
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			int checkedAudio = device.playerGetAudioIndex();
			PMTPIDInfoList audioInfoList = device.playerGetAudioPIDInfoList();
			if (audioInfoList != null) {
				if (audioInfoList.size() > 0) {
					// The Japanese layout applies only with one or two tracks; three or more
					// tracks in Japan use the general naming below.
					boolean isJapanAudioLayout = (true == PlayerUtils
							.countryIsJapan() && audioInfoList.size() <= 2);
					if (isJapanAudioLayout) {
						// A single track is named as the main track and is always checked, with
						// index 0.
						if (audioInfoList.size() == 1) {
							PMTPIDInfo pmtPIDInfo = audioInfoList.get(0);
							Log.d(TAG, "Pid:-->" + pmtPIDInfo.getPID());
							String name = getString(R.string.main_japan_audio_track);
							SimpleTextItem item = new SimpleTextItemTiled(
									LISTID_SETTING_AUDIO, name, false, 0,
									R.drawable.tablecheckmark_sel);
							item.setExtraObject(0);
							list.add(item);
						} else {
							for (int i = 0; i < audioInfoList.size(); ++i) {
								PMTPIDInfo pmtPIDInfo = audioInfoList.get(i);
								Log.d(TAG, "Pid:-->" + pmtPIDInfo.getPID());
								if (pmtPIDInfo != null) {
									// With two tracks, the one whose language code matches
									// PlayerUtils.LANGUAGE_CODE_JAPAN is named main and the other
									// sub.
									String name = (pmtPIDInfo.getLanguageCode() == PlayerUtils.LANGUAGE_CODE_JAPAN) ? getString(R.string.main_japan_audio_track)
											: getString(R.string.sub_japan_audio_track);
									int checkedIcon = (checkedAudio == i) ? R.drawable.tablecheckmark_sel
											: 0;
									SimpleTextItem item = new SimpleTextItemTiled(
											LISTID_SETTING_AUDIO, name, false,
											0, checkedIcon);
									item.setExtraObject(i);
									list.add(item);
								}
							}
						}
					} else {
						// The extra object is the index in the full PID list, not the position in
						// this menu, so the player index and the checkmark still line up when
						// tracks are skipped.
						for (int i = 0; i < audioInfoList.size(); ++i) {
							PMTPIDInfo pmtPIDInfo = audioInfoList.get(i);
							if (pmtPIDInfo != null) {
								boolean isAustralia = Settings.Global.LastSelectedCountry
										.getValue().equals("AU");
								boolean isAC3 = ((TSPESType.tsPESType_AC3 == pmtPIDInfo
										.getStreamType()) || (TSPESType.tsPESType_AC3Plus == pmtPIDInfo
										.getStreamType()));

								// AC3 and AC3 Plus tracks are listed only when the last selected
								// country is "AU"; elsewhere, tracks [MPEG, AC3, MPEG] give two
								// entries with indexes 0 and 2.
								if (!isAC3 || isAustralia) {
									String name = PlayerUtils.getAudioTrackName(pmtPIDInfo);
									int checkedIcon = (checkedAudio == i) ? R.drawable.tablecheckmark_sel
											: 0;
									SimpleTextItem item = new SimpleTextItemTiled(
											LISTID_SETTING_AUDIO, name, false,
											0, checkedIcon);
									item.setExtraObject(i);
									list.add(item);
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	private List<SimpleTextItem> createSubtitleList() {
		List<SimpleTextItem> list = new ArrayList<SimpleTextItem>();
		EyeTVDevice device = mActivity.getCurrentDevice();
		if (device != null) {
			// In Japan the list is a fixed off/on pair driven only by mEnableSubtitles; "on"
			// carries index 0, so choosing it selects the first subtitle track.
			if (true == PlayerUtils.countryIsJapan()) {
				/*
				 * Japan has only two subtitle options ON/OFF
				 */
				SimpleTextItem item = new SimpleTextItemTiled(
						LISTID_SETTING_SUBTITLE,
						getString(R.string.subtitle_off), false, 0,
						(false == mEnableSubtitles) ? R.drawable.tablecheckmark_sel
								: 0);
				item.setExtraObject(-1);
				list.add(item);

				item = new SimpleTextItemTiled(LISTID_SETTING_SUBTITLE,
						getString(R.string.subtitle_on), false, 0,
						(true == mEnableSubtitles) ? R.drawable.tablecheckmark_sel
								: 0);
				item.setExtraObject(0);
				list.add(item);
			} else {
				int checkedSubtitle = device.playerGetSubtitleIndex();
				PMTPIDInfoList subtitleInfoList = device
						.playerGetSubtitlePIDInfoList();

				// 'Subtitle off' is checked unless a valid track is active
				boolean isSubtitleOff = ((subtitleInfoList == null) || (subtitleInfoList
						.size() <= 0))
						|| (checkedSubtitle == -1)
						|| (false == mEnableSubtitles);

				// The off entry always comes first with index -1; onItemClicked treats any
				// negative index as off.
				SimpleTextItem item = new SimpleTextItemTiled(
						LISTID_SETTING_SUBTITLE,
						getString(R.string.subtitle_off),
						false,
						0,
						(isSubtitleOff) ? R.drawable.tablecheckmark_sel
								: 0);
				item.setExtraObject(-1);
				list.add(item);

				if (subtitleInfoList != null) {
					for (int subtitleIndex = 0; subtitleIndex < subtitleInfoList
							.size(); ++subtitleIndex) {
						PMTPIDInfo pmtPIDInfo = subtitleInfoList
								.get(subtitleIndex);
						if (pmtPIDInfo != null) {
							// The second argument tells the name helper whether this is the only
							// subtitle track.
							String name = PlayerUtils.getSubtitleTrackName(
									pmtPIDInfo, subtitleInfoList.size() == 1);
							// A track is checked only when it is the player's index and subtitles
							// are enabled, so after turning them off only the off entry is
							// checked.
							int checkedIcon = (checkedSubtitle == subtitleIndex && true == mEnableSubtitles) ? R.drawable.tablecheckmark_sel
									: 0;
							item = new SimpleTextItemTiled(
									LISTID_SETTING_SUBTITLE, name, false, 0,
									checkedIcon);
							item.setExtraObject(subtitleIndex);
							list.add(item);
						}
					}
				}
			}
		}
		return list;
	}

	private List<ToggleTextItemTiled> createTeletextList() {
		List<ToggleTextItemTiled> list = new ArrayList<ToggleTextItemTiled>();
		ToggleTextItemTiled item = new ToggleTextItemTiled(
				LISTID_SETTING_TELETEXT,
				getString(R.string.teletext_header));
		list.add(item);
		return list;
	}

	private List<SimpleTextItem> createLinkageList() {

		// Used to check the linkage whose sid and onid match the channel now tuned.
		Channel currentChannel = mActivity.getCurrentChannel();

		List<SimpleTextItem> list = new ArrayList<SimpleTextItem>();

		EPGEntry evt = mActivity.getCurrentEvent();
		// A missing current event or linkage vector yields an empty list, which updateSettingsUI
		// then skips.
		if (null == evt)
			return list;

		/*
		 * Now we add those linked channels
		 */
		EpgLinkageVector vec = evt.getLinkageList();
		if (null == vec)
			return list;

		for (int i = 0; i < vec.size(); i++) {
			EITEventLinkage linkage = vec.get(i);
			if (null == linkage)
				continue;

			// The item keeps its own EITEventLinkage built from label, sid, tsid and onid, which
			// onItemClicked reads later.
			EITEventLinkage linkCpy = new EITEventLinkage();
			linkCpy.setLabel(linkage.getLabel());
			linkCpy.setSid(linkage.getSid());
			linkCpy.setTsid(linkage.getTsid());
			linkCpy.setOnid(linkage.getOnid());

			// The match uses sid and onid only; tsid is not compared.
			boolean isCurrentChannel = (currentChannel != null)
					&& (currentChannel.getSid() == linkage.getSid())
					&& (currentChannel.getOnid() == linkage.getOnid());
			int checkedIcon = isCurrentChannel ? R.drawable.tablecheckmark_sel
					: 0;

			SimpleTextItem item = new SimpleTextItemTiled(
					LISTID_SETTING_LINKAGE, linkCpy.getLabel(), false, 0,
					checkedIcon);
			item.setExtraObject(linkCpy);
			list.add(item);
		}
		return list;
	}

	/**
	 * Uses the same truncating formula as the slider listener; for example, progress 1000 with a
	 * maximum of 15 gives 15.
	 */
	private int convertToVolume(int progress) {
		int maxIndex = mVolumeBar.getMax();
		return (int) (progress * mMaxVolume / maxIndex);
	}

	/**
	 * Scales the stream's current volume, read here, up to slider units; for example, volume 7 of
	 * 15 gives 1000*7/15 = 466.
	 */
	private int convertFromVolume(int volume) {
		int maxIndex = mVolumeBar.getMax();
		float tmp = maxIndex * mAudioManager.getStreamVolume(mVolumeId);
		return (int) (tmp / mMaxVolume);
	}

	@Override
	public void updateVolumeUI(boolean inSync) {

		if (inSync) {
			// Skips the resync while the user holds the thumb, so it does not jump under the
			// finger.
			if (false == mVolumeBar.isPressed()) {
				int currentIndex = convertFromVolume(mAudioManager
						.getStreamVolume(mVolumeId));
				mVolumeBar.setProgress(currentIndex);
			}
		}

		// Determine level
		int maxIndex = mVolumeBar.getMax();
		int progressIndex = mVolumeBar.getProgress();

		// Icon levels: up to 5% is level 0, up to 25% is level 1, up to 50% is level 2, and
		// anything above is level 3; for example, 466/1000 = 46.6% gives level 2.
		double percent = (float) progressIndex / maxIndex;
		if (percent <= 0.05) {
			mVolumeBtn.setImageLevel(0);
		} else if (percent > 0.05 && percent <= 0.25) {
			mVolumeBtn.setImageLevel(1);
		} else if (percent > 0.25 && percent <= 0.5) {
			mVolumeBtn.setImageLevel(2);
		} else {
			mVolumeBtn.setImageLevel(3);
		}
	}

	@Override
	public void onItemClicked(ListItem item, View v) {
		// Ids not handled by a case fall through to the common dismissal at the end.
		switch ((int) item.getId()) {
		case LISTID_SETTING_AUDIO: {
			EyeTVDevice device = mActivity.getCurrentDevice();
			if (device != null) {
				// The extra object is the index into the device's audio PID list; changeRightIcon
				// then moves the checkmark without rebuilding the list.
				int audioIndex = (Integer) item.getExtraObject();
				device.playerSetAudioIndex(audioIndex);
				changeRightIcon(R.string.audio_header, item);
			}
			break;
		}
		case LISTID_SETTING_SUBTITLE: {
			EyeTVDevice device = mActivity.getCurrentDevice();
			if (device != null) {
				Integer subtitleIndex = (Integer) item.getExtraObject();
				// Any negative index means off: mEnableSubtitles is cleared, the timer stops and
				// the player's subtitles are disabled. Otherwise the flag is set and the timer
				// starts drawing.
				mEnableSubtitles = subtitleIndex.intValue() >= 0;
				device.playerSetSubtitleIndex(subtitleIndex);
				if (true == mEnableSubtitles) {
					mSubtitleTimer.startTimer();
				} else {
					/*
					 * Stop subtitle rendering.
					 */
					mSubtitleTimer.stopTimer();
					/*
					 * Disable subtitle in player
					 */
					device.playerDisableSubtitle();
				}
			}
			break;
		}
		case LISTID_SETTING_TELETEXT: {
			// Teletext and share items are toggles; a click only flips their checked state, with
			// no player call here.
			setChecked(item);
			break;
		}
		case LISTID_SETTING_SHARE: {
			setChecked(item);
			break;
		}
		case LISTID_SETTING_LINKAGE: {
			// Searches the global channel list for the first channel with the linkage's sid and
			// onid, and passes the current UI channel as the second tuning argument. A toast
			// reports when nothing matches or the item has no linkage.
			EITEventLinkage linkage = (EITEventLinkage) item.getExtraObject();
			boolean linkageFound = false;
			if (null != linkage) {
				/*
				 * Get list of all the channels to search for
				 */
				ChannelList chList = Globals.getChannelList();
				for (int i = 0; i < chList.getCount(); i++) {
					Channel channel = chList.getChannel(i);
					if ((channel.getSid() == linkage.getSid())
							&& (channel.getOnid() == linkage.getOnid())) {
						/*
						 * Now we just have to tune to this channel, and we need
						 * to do it smoothly.
						 */
						Channel curUiChannel = mActivity.getCurrentUiChannel();
						mActivity.tuneWithScreenshot(channel, curUiChannel);
						linkageFound = true;
						break;
					}
				}
			}
			if (!linkageFound)
				Toast.makeText(mActivity, "Channel not found",
						Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}

		// Outside remote control mode, every click closes the settings popup and restarts the
		// disappear timer.
		if (!Feature.RemoteControl) {
			mSettingsPopup.dismiss();
			mActivity.restartControlsDisappearTimer();
		}
	}

	private void setChecked(ListItem item) {
		// Callers pass only teletext and share items; any other item type would fail this cast.
		ToggleTextItemTiled toggleItem = (ToggleTextItemTiled) item;
		toggleItem.setChecked(!toggleItem.isChecked());
	}

	private void changeRightIcon(int listId, ListItem clickedItem) {
		// Uses the list stored by the last updateSettingsUI: the clicked item gets the checkmark
		// and every other item the dummy icon, so exactly one stays checked.
		List<? extends ListItem> listOfItems = mSettings
				.get(getString(listId));
		for (ListItem item : listOfItems) {
			if (item != clickedItem)
				((SimpleTextItem) item)
						.changeRightIcon(R.drawable.dummy);
			else
				((SimpleTextItem) item)
						.changeRightIcon(R.drawable.tablecheckmark_sel);
		}
	}

	@Override
	public void hidePopupControls() {
		// The debug popup is not in this set and stays as it is.
		mScalePopup.dismiss();
		mVolumePopup.dismiss();
		mSettingsPopup.dismiss();
		mChannelListPopup.dismiss();
	}

	@Override
	public void onDismiss() {
		// Called when any popup built with this class as its listener closes.
		mActivity.restartControlsDisappearTimer();
	}

	@Override
	public boolean OnTimer(Timer t) {
		// Subtitle timer ticks are handled here and return true, drawing nothing when there is no
		// device; other timers go to the base class.
		if (mSubtitleTimer == t) {

			/*
			 * Draw subtitles.
			 */
			EyeTVDevice device = mActivity.getCurrentDevice();
			if (null != device)
				device.playerDrawSubtitle();

			return true;
		}
		return super.OnTimer(t);
	}

	@Override
	public boolean onItemLongClick(ListItem item, View v) {
		return false;
	}

}
