/*
 * Runs the player's transport bar: a seek bar plus record, play/pause, rewind and forward buttons
 * that turn touches into trick-play calls on the activity's current device. updateUi polls
 * playback times into a shared buffer, and that buffer is also read when play/pause is tapped.
 * Long presses on forward or rewind, and seek-bar drags, each record the paused state before they
 * start and restore it when they end, with the two flags shared across these listener callbacks.
 * Recording asks for storage permission first on Android 6.0 and later.
 */
package com.britevan.eyetv.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.ui.controls.ESSeekBar;
import com.britevan.eyetv.utils.PlayerUtils;

public class PlayViewPlayerControl extends PlayViewBaseViewControl implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnLongClickHandler {

	protected final ESSeekBar mProgress;
	protected final ToggleButton mRecordButton;
	protected final ToggleButton mPlayAndPauseButton;
	protected final LongPressButton mForwardButton;
	protected final LongPressButton mRewindButton;
	
	/**
	 * Set at the start of a long press or seek-bar drag, and read when that gesture ends so
	 * playback returns to its earlier paused or playing state.
	 */
	protected boolean mWasPausedBeforTrickPlay = false;
	protected boolean mInTrickPlayMode = false;
	/**
	 * Reused buffer that updateUi fills on each poll; the play/pause handler passes it to
	 * PlayerUtils, so it holds the last polled times.
	 */
	protected EyeTVDevice.PlaybackTimes mPlaybackTimes = new EyeTVDevice.PlaybackTimes();
	
	private String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE, 
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Lets the first tap request the permission even though shouldShowRequestPermissionRationale
	 * is false before any request has been made.
	 */
	private boolean mStoragePermissionRequested = false;

	public PlayViewPlayerControl(PlayViewActivity activity, View rootView) {
		super(activity, rootView.findViewById(R.id.mediacontrol));
		mProgress = (ESSeekBar) findViewById(R.id.progress_media);
		mProgress.setOnSeekBarChangeListener(this);

		mRecordButton = (ToggleButton) findViewById(R.id.record);
		mRecordButton.setOnClickListener(this);
		mRewindButton = (LongPressButton) findViewById(R.id.rewind);
		mRewindButton.setOnClickListener(this);
		mRewindButton.setLongClickHandler(this);
		mForwardButton = (LongPressButton) findViewById(R.id.forward);
		mForwardButton.setOnClickListener(this);
		mForwardButton.setLongClickHandler(this);

		mPlayAndPauseButton = (ToggleButton) findViewById(R.id.play_and_pause);
		mPlayAndPauseButton.setOnClickListener(this);

		setupPlayerControls();
	}

	/**
	 * Seek bar and transport buttons show when timeshift is enabled or a recording is playing. The
	 * record button shows only when the Recordings feature is on and no recording is playing.
	 */
	public void setupPlayerControls() {
		int visibility = (Config.isTimeshiftEnabled() || Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) ? View.VISIBLE : View.GONE;
		mProgress.setVisibility(visibility);
		mPlayAndPauseButton.setVisibility(visibility);
		mRewindButton.setVisibility(visibility);
		mForwardButton.setVisibility(visibility);
		visibility = (Feature.Recordings && Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState()) ? View.VISIBLE : View.GONE;
		mRecordButton.setVisibility(visibility);
	}
	
	@Override
	public void updateUi(EyeTVDevice currentDevice) {
		if (currentDevice == null) return;
		currentDevice.playerGetPlaybackTimes(mPlaybackTimes);
		// Skipped while the user holds the seek bar, so polling does not pull the thumb away from
		// the drag.
		if (!mProgress.isPressed()) {
			// Both values are a span divided by 90000, the same divisor used for remainingSeconds.
			// For example, min 0, max 900000 and current 810000 give 10 and 1, so the thumb snaps
			// to the end.
			long totalMin = (mPlaybackTimes.maximum90 - mPlaybackTimes.minimum90) / 90000;
			long remainingSeconds = (mPlaybackTimes.maximum90 - mPlaybackTimes.current90) / 90000;
			long max = mPlaybackTimes.maximum90;
			long position = mPlaybackTimes.current90;
			if (mPlaybackTimes.maximum90 == mPlaybackTimes.minimum90) max++; //avoid an empty range
			// Pins the thumb to the end when near the live edge or when the whole range is short
			// (5 or less after division).
			if ((remainingSeconds <= 2) || (totalMin <= 5)) {
				position = max;
			}
			mProgress.setMinimum(mPlaybackTimes.minimum90);
			mProgress.setMaximum(max);
			mProgress.setPosition(position);
		}
		mPlayAndPauseButton.setChecked(!currentDevice.playerIsPaused());
		mRecordButton.setChecked(currentDevice.playerIsRecordingInProgress()); 
	}	

	public boolean isInTrickPlayMode() {
		return mInTrickPlayMode;
	}

	private void showDialogTipUserGoToAppSettting() {
		new AlertDialog.Builder(mActivity)
				.setTitle("Video files cannot be stored")
				.setMessage(getString(R.string.location_open_tip))

				.setPositiveButton(getString(R.string.location_open_now),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
								mActivity.startActivityForResult(intent, 123);
							}
						})

				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false)
				.show();
	}

	@Override
	public void onClick(View v) { //Buttons 
		mActivity.restartControlsDisappearTimer();
		if (v.getId() == R.id.record) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// Only the write permission is checked, but both storage permissions are requested
				// together.
				if(ContextCompat.checkSelfPermission(mActivity, permissions[1]) != PackageManager.PERMISSION_GRANTED){
					//未授权, 判断是否勾选禁止后不再询问的选项, 然后根据情况弹框
					boolean shouldShow = mActivity.shouldShowRequestPermissionRationale(permissions[1]);
					// The rationale flag is false both before the first request and after the user
					// has blocked further prompts. The local flag tells these cases apart, so only
					// the blocked case opens the settings dialog.
					if(shouldShow || !mStoragePermissionRequested){
						mStoragePermissionRequested = true;
						ActivityCompat.requestPermissions(mActivity, permissions, 321);
					}else{
						showDialogTipUserGoToAppSettting();
					}
				}else{
					//已授权
					EyeTVDevice currentDevice = mActivity.getCurrentDevice();
					if (currentDevice != null){
						if (currentDevice.playerIsRecordingInProgress()) onStopRecord(v); else onStartRecord(v);
					}
				}
			}else{
				EyeTVDevice currentDevice = mActivity.getCurrentDevice();
				if (currentDevice != null){
					if (currentDevice.playerIsRecordingInProgress()) onStopRecord(v); else onStartRecord(v);
				}
			}
		} else if ((v.getId() == R.id.rewind) || (v.getId() == R.id.forward)) {
			EyeTVDevice currentDevice = mActivity.getCurrentDevice();
			if (currentDevice != null) {
				// A tap sends one skip of -30 or +30 and then returns the player to normal mode
				// right away.
				currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Skip.swigValue(), 
													 (v.getId() == R.id.rewind) ? -30 : 30);
				currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), 0);
			}
		} 
		else if (v.getId() == R.id.play_and_pause) {
			boolean needMakePause = false;
			EyeTVDevice currentDevice = mActivity.getCurrentDevice();
			if (currentDevice != null) {
				// If resetPositionOnMax returns true, playback is forced to resume instead of
				// toggled. With no device, the tap always toggles.
				needMakePause = PlayerUtils.resetPositionOnMax(currentDevice, mPlaybackTimes);
			} 
			if (needMakePause) {
				mActivity.playerSetPaused( false );
			} else {
				mActivity.playerTogglePause();
			}
		}
	}

	@Override
	public void OnLongClick(View v) { 
		// Kept stopped for the whole press and restarted in OnLongClickReleased.
		mActivity.stopControlsDisappearTimer(); //Stop the disappear control timer
		if ((v.getId() == R.id.forward) || (v.getId() == R.id.rewind)) {
			mInTrickPlayMode = true;
			EyeTVDevice currentDevice = mActivity.getCurrentDevice();
			if (currentDevice != null) {
				mWasPausedBeforTrickPlay = currentDevice.playerIsPaused();
				// The sign sets the direction: +2 for forward, -2 for rewind.
				currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scan.swigValue(), 
						 							  (2 * (v.getId() == R.id.forward ? 1 : -1)));	 //Scan with speed 2
			}
		}
	}

	@Override
	public void OnLongClickReleased(View v) {
		if ((v.getId() == R.id.forward) || (v.getId() == R.id.rewind)) {
			EyeTVDevice currentDevice = mActivity.getCurrentDevice();
			if (currentDevice != null) {
				// Clears the scan before restoring the saved paused state. mInTrickPlayMode is
				// cleared even when no device is present.
				currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), 0);
				mActivity.playerSetPaused( mWasPausedBeforTrickPlay );
			} 
			mInTrickPlayMode = false;
		}
		mActivity.restartControlsDisappearTimer(); //Restart the disappear control timer
	}

	protected void onStartRecord(View v) {
		mActivity.startRecording();
	}

	protected void onStopRecord(View v) {
		mActivity.stopRecording();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		EyeTVDevice currentDevice = mActivity.getCurrentDevice();
		// Only user drags scrub. Position changes made by updateUi come with fromUser false and
		// are ignored.
		if (fromUser && (currentDevice != null)) {
			currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), 
					                                mProgress.getPosition());
		} 
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		EyeTVDevice currentDevice = mActivity.getCurrentDevice();
		if (currentDevice != null) {
			mWasPausedBeforTrickPlay = currentDevice.playerIsPaused();
			// Playback stays paused for the whole drag. onStopTrackingTouch restores the state
			// saved here.
			mActivity.playerSetPaused( true );
			currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), 
                                                  mProgress.getPosition() );
		} 
		mActivity.stopControlsDisappearTimer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		EyeTVDevice currentDevice = mActivity.getCurrentDevice();
		if (currentDevice != null) {
			//Resume one unit past the scrubbed position
			currentDevice.playerSetTrickPlayMode( CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), mProgress.getPosition() + 1);
			mActivity.playerSetPaused( mWasPausedBeforTrickPlay );
		} 
		mActivity.restartControlsDisappearTimer();
	}
}
