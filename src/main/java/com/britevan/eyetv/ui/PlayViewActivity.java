package com.britevan.eyetv.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.PacketMonitor;
import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.Timer.TimerCallback;
import com.britevan.eyetv.devices.EyeTVDevicePlayRecording;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDevice.PlaybackTimes;
import com.britevan.eyetv.devices.base.EyeTVDevice.PlayerControllerListener;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.PLOpenGLRenderer;
import com.britevan.eyetv.portablelib.genericdevice.PlayerControllerCallbackHandler;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyInUseInformation;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyInUseInformation.InUseInformation;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyScalar;
import com.britevan.eyetv.portablelib.swig.CTSPlayerInformation;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.ParentalControl;
import com.britevan.eyetv.portablelib.swig.PlayerMode;
import com.britevan.eyetv.portablelib.swig.RecordingSWI;
import com.britevan.eyetv.portablelib.swig.StartStopService;
import com.britevan.eyetv.portablelib.swig.TSPESType;
import com.britevan.eyetv.portablelib.swig.eCEGenericDeviceResult;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGenericDeviceCommand;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.AlertDialogEx.AlertListener;
import com.britevan.eyetv.ui.PlayViewFragmentBase.PlayViewFragmentInner;
import com.britevan.eyetv.ui.PlayViewGestureListener.PlayViewGestureListenerInterface;
import com.britevan.eyetv.ui.PlayViewPager.PlayViewActivityPagerAdapter;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.StdTextItem;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.ChannelUtils;
import com.britevan.eyetv.utils.DeviceUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.PlayerUtils.E4PGenericPlayerViewControllerPlayerStatus;
import com.britevan.eyetv.utils.ThreadUtils;

import static com.britevan.eyetv.utils.PlayerUtils.E4PGenericPlayerViewControllerPlayerStatus.*;

/**
 * Activity to play a live TV program or recording.
 */
public class PlayViewActivity extends BasicActivity
        implements AlertListener,
        PlayViewGestureListenerInterface,
        PlayerControllerListener,
        TimerCallback {

    private static final String TAG = "PlayViewActivityPager";

    protected boolean mForceClose = false;                      //Flag used to indicate immediate activity close
    protected boolean mPlayerInitialized = false;               //Flag indicating if the player has been initialized by portablelib

    private PlayViewPager mPager;
    protected View mRootView;
    protected PlayViewFragmentInner mFragmentMiddle;        //Reference to the middle Fragment
    protected PlayViewGestureListener mGestureDetectorListener;   //Gesture detector handling the touch events on the player
    private PlayViewActivityPagerAdapter mAdapter;

    protected PlayViewTitleBarControlBase mTitleBarControl;               //Reference to the title bar with additional buttons and sub menus
    protected PlayViewBottomBarControl mBottomBarControl;           //Reference to the bottom bar

    private EyeTVDevice mRecordingDevice = new EyeTVDevicePlayRecording();           //EyeTVDevice used for playback of recordings

    private ChannelList mChannelList = null;                  //Stores the list of channels for the device
    private Channel mCurrentChannel = null;                  //The channel currently tuned by the device
    private Channel mCurrentUiChannel = null;                //The channel selected for display in the UI
    private Channel mRequestedChannel = null;               //The channel the user requested to tune to
    private Channel mRequestedUiChannel = null;             //The channel the user requested to display in the UI

    private EPGEntry mCurrentEvent = null;                       //The current event (program information) set in the UI

    protected Timer mCheckStatusTimer = new Timer(this, 1000);                       //Timer used to check the playback status
    protected Timer mTuneChannelStatusTimer = new Timer(this, 300);                       //Timer used to check the playback status when tuning to a new channel

    protected long mLastTunedTime = 0;                                   //Time in ms when the last channel has been tuned

    protected boolean mPlaybackStarted = false;             //Update flag indicating if the playback has been started/stopped for saving CPU cycles
    protected boolean mPlaybackStopped = false;             //Update flag indicating if the playback has been started/stopped for saving CPU cycles

    protected PlaybackTimes mPlaybackTimes = null;                                //Playback position of the last played recording

    protected boolean mLastPlayerInformationValid = false; //Flag indicating if the last player information is valid
    protected CTSPlayerInformation mLastPlayerInformation = new CTSPlayerInformation();  //Last player information from the previous check for calculating the delta values (e.g. decoded frames)

    /**
     * Debounce state for the status message. mCurrentPlayerStatus is what is shown.
     * mNextPlayerStatus is the candidate, and the count says how many consecutive checks produced
     * it.
     */
    protected E4PGenericPlayerViewControllerPlayerStatus mCurrentPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusUnknown;
    protected E4PGenericPlayerViewControllerPlayerStatus mNextPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusUnknown;
    protected int mNextPlayerStatusStableCount = 0;
    /**
     * Start time in ms of the current NotEnoughBandwidth episode. 0 or -1 means none is running.
     */
    protected long mNotEnoughBandwidthSince = 0;

    protected AlertDialogEx mGrabTunerDialog = null;
    protected AlertDialogEx mNoSpaceForRecording = null;

    protected AlertDialogEx mEmergencyAlert = null;

    protected View mGLSurface = null;                           //Reference to the OpenGL view inside the layout for starting/stopping the OpenGL renderer
    protected PLOpenGLRenderer mGLRenderer = null;              //Renderer for drawing the OpenGL C-callback

    protected int mLastFrameId = 0;                                   //Stores the last frame id to check for new incoming video frames

    private Timer mShowOpenGLViewTimer = new Timer(this, 100);              //Timer used to show the OpenGL drawing thread's surface

    protected AudioManager mAudioManager = null;                 //Used for change the volume using the hardware buttons

    protected PacketMonitor mPacketMonitor = null;

    private Timer mUiDisappearTimer = new Timer(this, 7000);              //Timer used to hide the view control (Top bar, bottom bar and Drawer)
    private Handler mTuneChannelTimer = new Handler();                                    //Timer used by tuneChannelDelayed() to tune to a new channel asynchronously
    private Handler mPlayRecordingTimer = new Handler();                                    //Timer used by playFile() to start playing the file asynchronously

    protected PlayerControllerCallbackHandler mPlayerControllerHandler = new PlayerControllerCallbackHandler(this);  //PlayerController callback interface implementation

    private ParentalControl mParentalControl = null; //The current parental control setting. If this is not null, and the value changes, the UI will be updated respectively.

    /**
     * Callback from Android system. Initializes the activity.
     *
     * @param savedInstanceState Bundle passed by the Android system.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate");

        //Check if a recording should be played
        final boolean recordingExists = BundleUtils.getBoolean(savedInstanceState, this, "isRecording", false);
        // The record state has to be set before getCurrentDevice is called, because it picks the
        // recording device or the global device from this state.
        EyeTVApp.Recordings.setRecordState(recordingExists ? Recordings.RecordingState.RecordingPlay : Recordings.RecordingState.RecordingNone);

        // Live TV needs both a current device and a valid channel index. If either is missing, the
        // activity is flagged to close straight away.
        if (Recordings.RecordingState.RecordingNone == EyeTVApp.Recordings.getRecordingState()) {
            final EyeTVDevice currentDevice = getCurrentDevice();
            if (currentDevice == null) {
                mForceClose = true;
            }

            mChannelList = Globals.getChannelList();
            if (mChannelList != null) {
                // Without a stored index, channel 0 is used.
                final int channelIndex = BundleUtils.getInt(savedInstanceState, this, "channel_index", 0);
                mCurrentChannel = mChannelList.getChannel(channelIndex);
                mCurrentUiChannel = mCurrentChannel;
                mRequestedChannel = mCurrentChannel;
                mRequestedUiChannel = mRequestedChannel;
            }

            if (mRequestedChannel == null) {
                mForceClose = true;
            }
        }

        // mForceClose is already decided before super.onCreate runs.
        super.onCreate(savedInstanceState);

        // A forced close skips all view setup. Later lifecycle callbacks check mForceClose or
        // mAdapter for that reason.
        if (true == mForceClose) {
            ActivityUtils.startActivityAndClearBackstack(this, EyeTVMain.class);
        } else {

            final int layoutId;

            if (true == Config.useSurfaceView()) {
                layoutId = R.layout.frag_playview_surfaceview;
            } else {
                layoutId = R.layout.frag_playview_surfacetexture;
            }

            //use flat Ui?
            setContentView(Config.isFlatUiEnabled() ? (Config.useSurfaceView() ? R.layout.frag_playview_surfaceview_flat : R.layout.frag_playview_surfacetexture_flat) : layoutId);

            //store the root view
            mRootView = findViewById(R.id.frag_playview_activity);

            //setup the title bar controls
            mTitleBarControl = Config.isFlatUiEnabled() ? new PlayViewTitleBarControlFlat(this, mRootView) : new PlayViewTitleBarControl(this, mRootView);

            //setup the bottombar controls
            mBottomBarControl = new PlayViewBottomBarControl(this, mRootView);

            //setup gesture detector
            mGestureDetectorListener = new PlayViewGestureListener(this, this);

            //Create the renderer and keep a reference to it for later surface and drawing control
            mGLSurface = findViewById(R.id.opengl_renderer);

            // The renderer is taken from the view's tag. The layout inflation is expected to have
            // attached it there.
            mGLRenderer = (PLOpenGLRenderer) mGLSurface.getTag();

            //Create the adapter and add fragments to swipe through using the ViewPager
            mAdapter = new PlayViewActivityPagerAdapter(this, getSupportFragmentManager());

            //Retrieve the inner (player) fragment from the adapter
            mFragmentMiddle = (PlayViewFragmentInner) mAdapter.getItem(1);

            //Retrieve the ViewPager view and update it with the information from the adapter
            mPager = (PlayViewPager) findViewById(R.id.pager);
            mPager.setup(mGestureDetectorListener, this, mAdapter);

            // Page 1 is the player fragment fetched above as mFragmentMiddle. The pager starts on
            // it without animation.
            mPager.setCurrentItem(1, false);

            //Store the current Application AudioManager reference for adjusting the volume using the hardware buttons
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            //Keep screen on
            keepScreenOn(true, true);

            //init a alert that will show if no more space is available ( in the case of a recording )
            mNoSpaceForRecording = new AlertDialogEx(this, null, false);
            mNoSpaceForRecording.showCancelButton(false);

            if (Feature.Device.needsNetwork()) {
                //create the packet monitor which advises to finish the activity if the connection is too unstable
                mPacketMonitor = PacketMonitor.createPacketMonitorAlert(this, 3);
            }

            // The last argument is 2 during recording playback and 1 for live TV.
            FlatUiUtils.updateFlatUiActionBarPlayView(this, "", (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) ? 2 : 1);
        }
    }

    @Override
    public void onBackPressed() {

        Log.i(TAG, "onBackPressed");

        //check if recording running
        if (Recordings.RecordingState.RecordingRecord == EyeTVApp.Recordings.getRecordingState()) {

            //prevent closing the activity with the back key while a recording is running
            final AlertDialogEx dlg = new AlertDialogEx(this, new AlertListener() {
                @Override
                public void OnAlert(Dialog dlg, String text, boolean ok) {
                }
            }, false);

            dlg.setCaption(getString(R.string.recording_in_progress_title));
            dlg.setDescription(getString(R.string.recording_going_back_disabled));
            dlg.setOkButton(getString(android.R.string.ok));
            dlg.showCancelButton(false);
            dlg.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {

        Log.i(TAG, "onPause");

        if (true == mForceClose) {
            super.onPause();
        } else {

            // A running recording is always stopped when the activity pauses, and the user is told
            // about it.
            if (Recordings.RecordingState.RecordingRecord == EyeTVApp.Recordings.getRecordingState()) {
                stopRecording();
                //show a toast
                Toast.makeText(this, getString(R.string.recording_was_stopped), Toast.LENGTH_LONG).show();
            }

            if (isFinishing()) {
                Log.i(TAG, "about to finish this activity");
            }

            //Create bitmap from screenbuffer
            makeScreenshot();

            mCheckStatusTimer.stopTimer();

            mTuneChannelTimer.removeCallbacksAndMessages(null);
            mPlayRecordingTimer.removeCallbacksAndMessages(null);
            stopControlsDisappearTimer();
            mFragmentMiddle.stopUpdateTimer();
            mTuneChannelStatusTimer.stopTimer();

            mTitleBarControl.stopUiUpdateTimer();
            mBottomBarControl.stopUiUpdateTimer();

            //Set the listener to null, otherwise calls coming from portable lib will delivered to
            //the wrong view controller or too early.
            final EyeTVDevice currentDevice = getCurrentDevice();
            if (currentDevice != null) {
                // The listener is cleared before the stream is reset and the player released, so
                // callbacks during teardown do not reach this activity.
                currentDevice.setPlayerControllerListener(null);

                //Unregister from the player by resetting the playback stream, otherwise
                //surfaceView and Player's OpenGL context would be created asynchronous
                //on returning to the activity
                if (mCurrentChannel != null) {
                    // Retuning the current channel with both flags false resets the playback
                    // stream, as the comment above describes.
                    currentDevice.tuneChannel(mCurrentChannel, false, false);
                }
            }
            //Release the player
            releasePlayer();

            //hide the title bar popups
            mTitleBarControl.hidePopupControls();
            mBottomBarControl.hidePopupControls();
            //hide other controls
            hidePinDialog();
            //hide no space for recording alert
            if (mNoSpaceForRecording != null) {
                mNoSpaceForRecording.dismiss();
            }

            ActivityUtils.lightsOutMode(this, false, mRootView);

            if (mPacketMonitor != null) {
                mPacketMonitor.stop();
            }

            // On a forced close none of the teardown runs, because the views and timers were never
            // set up.
            super.onPause();
        }
    }

    public void onResumeFromChild() {

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            // The listener cleared in onPause is attached again before playback or tuning starts.
            currentDevice.setPlayerControllerListener(mPlayerControllerHandler);
        }

        //Start the playback of the current channel
        if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
            // Recording playback resumes with the stored position restored. Live TV is retuned
            // after 100 ms.
            playFile(EyeTVApp.Recordings.getRecordingToShow().getStoredRecording(), true);
        } else {
            //Start the tuning asynchronously as the view might not be completely initialized (surfaceView!!)
            tuneChannelDelayed(mCurrentChannel, mCurrentUiChannel, 100);
        }

        //Load the screen shot and display the progress wheel along with a control timer
        mFragmentMiddle.showProgress(true);
        mFragmentMiddle.startUpdateTimer();

        if (Config.isFlatUiEnabled()) {
            mTitleBarControl.startUiUpdateTimer();
            mBottomBarControl.startUiUpdateTimer();
        }

        //Reset the controls timer
        restartControlsDisappearTimer();

        //Start the check timer
        mCheckStatusTimer.startTimer();

        if (mPacketMonitor != null) {
            mPacketMonitor.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG, String.format("configuration about to change to -> %s", newConfig.toString()));
        super.onConfigurationChanged(newConfig);

        //Only proceed if the activity has already been initialized
        if (mAdapter != null) {

            //Update the adapter with dimensions from the new orientation
            mAdapter.updateScreenshotBitmapsSize();
            //start drawer again
            mAdapter.updateOrientation(newConfig.orientation);

            //Hide pop up views to update the real screen size information which is used to determine the channel list orientation
            mTitleBarControl.hidePopupControls();
            mBottomBarControl.hidePopupControls();

            //Raise signal that cover zoom for live tv now allowed/disallowed to update EPG screeen layout
            final EyeTVDevice currentDevice = getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.playerSetCoverZoomAllowed(PlayerUtils.isCoverZoomAllowed(getResources()));
            }

            //Update the scaling button according to the player zoom mode (Cover, ZoomTo16:9 or Cut to 16:9)
            mTitleBarControl.updateScaleButton();

            //update the orientation of the ui for title bar and bottom bar ui
            mTitleBarControl.updateOrientation(newConfig.orientation);
            mBottomBarControl.updateOrientation(newConfig.orientation);
        }
    }

    /**
     * Callback which is called if the activity receives a key down event
     *
     * @param keyCode The key code of the pressed button
     * @param event   Key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                restartControlsDisappearTimer();
                mTitleBarControl.showFirstPopUp();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                onSingleTap();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down steps back and up steps forward in the list, with wrap-around. The delayed
                // tune merges fast repeated presses.
                final Channel prev = getPreviousChannel();
                tuneChannelDelayed(prev, prev, 100);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                final Channel next = getNextChannel();
                tuneChannelDelayed(next, next, 100);
                return true;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:

                if (true == Config.isTimeshiftEnabled()) {
                    //skip backward or forward
                    final EyeTVDevice currentDevice = getCurrentDevice();
                    if (currentDevice != null) {
                        // A skip is issued as two trick-play calls: 30 back for PREVIOUS or 30
                        // forward for NEXT, and then a return to normal play.
                        currentDevice.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Skip.swigValue(), KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode ? -30 : 30);
                        currentDevice.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), 0);
                    }

                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                if (true == Config.isTimeshiftEnabled()) {
                    //toggle pause
                    if (event.getRepeatCount() == 0) {
                        // Only the first key event toggles, so holding the key does not flip the
                        // state repeatedly. A checked button means playing, so the player is
                        // paused when it is unchecked.
                        mFragmentMiddle.mPlayerMediaControl.mPlayAndPauseButton.setChecked(!mFragmentMiddle.mPlayerMediaControl.mPlayAndPauseButton.isChecked());
                        playerSetPaused(!mFragmentMiddle.mPlayerMediaControl.mPlayAndPauseButton.isChecked());
                    }
                    return true;
                }
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the channel name and number for the given channel and the next/prev channels.
     *
     * @param channel The channel to display in the ui (center)
     * @param uiChannel    The channel to display in the ui (or null)
     */
    public void updateUIForChannel(Channel channel, Channel uiChannel) {
        //Store the current EyeTVDevice channel
        Globals.setCurrentChannel(channel);
        mFragmentMiddle.updateUIForChannel(channel, false, channel == uiChannel);
        mFragmentMiddle.startUpdateTimer();

        if (Config.isFlatUiEnabled()) {
            mTitleBarControl.startUiUpdateTimer();
            mBottomBarControl.startUiUpdateTimer();
        }

        //Set the label text for the popup button
        mTitleBarControl.setChannelButtonCaption(uiChannel);
        mBottomBarControl.setChannelButtonCaption(uiChannel);
    }

    public boolean showChannelIndex() {
        final ChannelList channelList = mChannelList;
        // The channel index is shown only for lists without logical channel numbers.
        return ((channelList.usesLogicalChannelNumbers() == false));
    }

    /**
     * Initializes the OpenGL surface and associates it with the tuned device
     */
    public void initOpenGL() {
        final EyeTVDevice currentDevice = getCurrentDevice();
        mGLRenderer.setDevice(currentDevice);
        mGLRenderer.reset();
    }

    /**
     * Stops the OpenGL renderer
     */
    public void releaseOpenGL() {
        stopOpenGL();

        //remove device from renderer to release it
        mGLRenderer.setDevice(null);
    }

    //Makes a screenshot only if the last tuned channel and the requested channel are the same (and no call to tuneChannel is pending)
    public void makeScreenshot() {

        // The renderer is stopped before capturing. The capture is skipped while a channel switch
        // is pending, meaning the requested UI channel differs from the current one, so a
        // screenshot is never stored under the wrong channel.
        stopOpenGL();

        //radio channels have no video to capture
        if (mRequestedUiChannel != null && mCurrentUiChannel == mRequestedUiChannel && !mRequestedUiChannel.isRadioChannel()) {

            mGLRenderer.makeScreenshot(mRequestedUiChannel);
            mFragmentMiddle.showScreenshot(mRequestedUiChannel);

        }
    }

    /**
     * Starts the OpenGL renderer thread and reloads the screenshot
     */
    public void startOpenGL() {

        //Start renderer thread
        mGLRenderer.startRenderThread();

        //Start the OpenGL visibility check timer
        restartOpenGLCheckTimer();
    }

    /**
     * Stops the OpenGL renderer and remembers the last drawn frame
     */
    public void stopOpenGL() {
        //Stop the renderer
        mShowOpenGLViewTimer.stopTimer();
        mGLRenderer.stopRenderThread();

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            // The saved id is the reference for restartOpenGLCheckTimer, so frames drawn before
            // the stop are never taken as fresh video.
            mLastFrameId = currentDevice.getDrawingThreadsLastValidFrameID();
        }
    }

    /**
     * Starts a timer to check if new frames are coming in to determine if the screenshot should be hidden and the OpenGL shown.
     */
    protected void restartOpenGLCheckTimer() {

        mShowOpenGLViewTimer.stopTimer();

        // The check only runs while the screenshot is shown, or when there is no screenshot view,
        // and never for radio channels, which have no video.
        if ((mFragmentMiddle.mScreenshot == null || View.INVISIBLE != mFragmentMiddle.mScreenshot.getVisibility())) {

            if (mCurrentChannel == null || mCurrentChannel.isRadioChannel() == false) {
                final EyeTVDevice currentDevice = getCurrentDevice();

                if (currentDevice != null) {

                    final int drawingThreadsLastValidFrameID = currentDevice.getDrawingThreadsLastValidFrameID();
                    // The OpenGL view replaces the screenshot only after a frame has been drawn
                    // whose id is nonzero and differs from the id saved by stopOpenGL. That means
                    // a frame of the new stream. Until then the check polls every 100 ms.
                    if (drawingThreadsLastValidFrameID != 0 && drawingThreadsLastValidFrameID != mLastFrameId) {

                        //show the opengl surface and hide the screenshot
                        mFragmentMiddle.showOpenGL(true);
                        //hide the progress wheel
                        mFragmentMiddle.showProgress(false);

                    } else {
                        //restart timer
                        mShowOpenGLViewTimer.startTimer();
                    }
                }
            }
        }
    }

    /**
     * Called by the Timer class for the message until the video image starts.
     * This timer constantly re-triggers while no data is arriving
     *
     * @param aTimer Timer that fired
     * @return True if the timer should be restarted (for continouos updates)
     */
    @Override
    public boolean OnTimer(Timer aTimer) {

        // The disappear timer is one-shot. It is restarted explicitly by
        // restartControlsDisappearTimer.
        if (mUiDisappearTimer == aTimer) {
            hideControls();
            return false;

        } else if (mShowOpenGLViewTimer == aTimer) {
            // The OpenGL check re-arms its own timer when needed, so false is returned here to
            // avoid a double restart.
            restartOpenGLCheckTimer();
            // This timer keeps polling every 300 ms until tuneChannel stops it.
            return false;

        } else if (mTuneChannelStatusTimer == aTimer) {

            //Get a reference to the device
            final EyeTVDevice currentDevice = getCurrentDevice();
            if (currentDevice == null) {
                return false;
            }

            //get tuner lock information
            final boolean tunerLocked = (currentDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertySignalLocked) == 1);
            if (tunerLocked == false) {

                // Without a lock, playback is marked stopped only once 7 s have passed since the
                // last CEDeviceDidTune, and only once per tune. For example, a tune at t=20,000 ms
                // without a lock flips the flags at the first poll after t=27,000 ms.
                if (mPlaybackStopped == false && mLastTunedTime + 7 * 1000 < System.currentTimeMillis()) {

                    mPlaybackStarted = false;
                    mPlaybackStopped = true;
                }

            } else {
                // startPlayback runs once per lock. mPlaybackStarted stays true until a new tune
                // or the timeout resets it, so the 300 ms polling does not restart playback.
                if (mPlaybackStarted == false) {
                    startPlayback();
                    mPlaybackStarted = true;
                    mPlaybackStopped = false;
                }
            }

            //return true to restart this timer
            return true;

        } else if (mCheckStatusTimer == aTimer) {

            //Check the playback status which updates the player status message if necessary
            playStatusCheck();

            //Restart timer
            return true;
        }

        //intervall timer which exits
        return true;
    }

    /**
     * Determine the message text for the player status and displays it.
     *
     * @param aStatus         The new status message to display.
     * @param aForceStatusSet Not evaluated.
     */
    protected void setPlayerStatus(E4PGenericPlayerViewControllerPlayerStatus aStatus, boolean aForceStatusSet) {

        //Get the message text to display for the given status
        //Note: This function might return null if there is no message to display
        final String playerStatusStr = PlayerUtils.getPlayerStatusStr(aStatus);

        //Any status other than starting up or unknown is displayed even while playing a recording
        final boolean statusKnown = (aStatus != E4PGenericPlayerViewControllerPlayerStatusStartingUp) && (aStatus != E4PGenericPlayerViewControllerPlayerStatusUnknown);

        //Check if we need to display the message
        final boolean hidePlayerState = ((playerStatusStr == null) || (playerStatusStr.length() == 0));

        // Statuses with no text are hidden. During recording playback, StartingUp and Unknown are
        // hidden as well.
        if ((hidePlayerState) || ((Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) && (!statusKnown))) {
            //Hide the message
            mFragmentMiddle.hideMessageDialog();

            //Make sure that the spinning progress wheel for the video thumbnail is not visible anymore
            mFragmentMiddle.showProgress(false);

        } else {
            //Display the message
            mFragmentMiddle.showMessageDialog(playerStatusStr, aStatus);

            //only show progress for status update if status is unknown
            mFragmentMiddle.showProgress(!statusKnown);
        }
    }

    protected void playStatusCheck() {

        //Check if we're currently receiving data
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        CTSPlayerInformation aPlayerInformation = new CTSPlayerInformation();
        E4PGenericPlayerViewControllerPlayerStatus aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusUnknown;

        currentDevice.playerGetInformation(aPlayerInformation);

        boolean aInTrickPlay;
        if (Config.isFlatUiEnabled()) {
            aInTrickPlay = mBottomBarControl.isInTrickPlayMode();
        } else {
            // When the middle fragment or its media control does not exist yet, this counts as
            // trick play, so the check is skipped instead of dereferencing null.
            aInTrickPlay = ((mFragmentMiddle == null) || (mFragmentMiddle.mPlayerMediaControl == null) || (mFragmentMiddle.mPlayerMediaControl.isInTrickPlayMode()));
        }

        boolean aPlayerIsPaused = currentDevice.playerIsPaused();

        boolean aIsRecording = aPlayerInformation.getIsRecording();

        //Skip the status check while in trick play or paused
        boolean aCheckStatus = true;
        // No status is derived while in trick play or paused. During live TV a pause skips the
        // check only while the tuner reports a lock, so a lost signal is still detected while
        // paused.
        if (aInTrickPlay || (aPlayerIsPaused && aIsRecording) || (aPlayerIsPaused && !aIsRecording && currentDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertySignalLocked) == 1)) {
            aCheckStatus = false;
        }

        // For live TV the first check after a tune only records a baseline. tuneChannel and
        // CEDeviceDidTune clear the valid flag, so deltas are never computed across two channels.
        // Recordings are evaluated from the first check on, through the stream-type block below.
        if ((aIsRecording || mLastPlayerInformationValid) && aCheckStatus) {

            int aDeltaBytes = 0;
            int aDeltaVideoBytes = 0;
            int aDeltaAudioBytes = 0;
            int aDeltaEncryptedBytes = 0;
            int aDeltaReties = 0;

            int aAudioFormat = aPlayerInformation.getAudioStreamType().swigValue();
            int aVideoFormat = aPlayerInformation.getVideoStreamType().swigValue();

            // The player counters are cumulative, so each check subtracts the previous snapshot to
            // get per-interval amounts. For example, 5,000,000 received bytes after 4,600,000
            // gives aDeltaBytes = 400,000.
            if (mLastPlayerInformationValid && !aPlayerInformation.getIsRecording()) {

                aDeltaBytes = (int) (aPlayerInformation.getReceivedBytes() - mLastPlayerInformation.getReceivedBytes());
                aDeltaVideoBytes = (int) (aPlayerInformation.getReceivedVideoBytes() - mLastPlayerInformation.getReceivedVideoBytes());
                aDeltaAudioBytes = (int) (aPlayerInformation.getReceivedAudioBytes() - mLastPlayerInformation.getReceivedAudioBytes());
                aDeltaEncryptedBytes = (int) (aPlayerInformation.getReceivedEncryptedBytes() - mLastPlayerInformation.getReceivedEncryptedBytes());
                int aDeltaVideoFrames = (int) (aPlayerInformation.getDecodedVideoFrames() - mLastPlayerInformation.getDecodedVideoFrames());
                aDeltaReties = aPlayerInformation.getBlocksRetryCount() - mLastPlayerInformation.getBlocksRetryCount();

                long aPacketsToSend = aPlayerInformation.getPacketsToSend() - mLastPlayerInformation.getPacketsToSend();
                long aSentPackets = aPlayerInformation.getPacketsSent();
                long aLastSentPackets = mLastPlayerInformation.getPacketsSent();

                // No data received since the last check
                if (aDeltaBytes == 0) {
                    if (aPlayerInformation.getTunerLocked() > 0) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoContent;
                        Log.d(TAG, "E4PGenericPlayerViewControllerPlayerStatusNoContent --1>>>>>>>>>>>>>>>>>>>>>>>>>");
                    } else {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoSignal;
                    }

                    // Don't show signal lost message if the device reports a locked signal
                    if (aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoSignal) {
                        final int aSignalLocked = currentDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertySignalLocked);
                        if (aSignalLocked != 0) {
                            aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoContent;
                            Log.d(TAG, "E4PGenericPlayerViewControllerPlayerStatusNoContent --2>>>>>>>>>>>>>>>>>>>>>>>>>");

                        }
                    }
                } else {

                    // More encrypted bytes than audio plus video bytes means the stream is
                    // scrambled. For example, dV=100, dA=50 and dE=200 gives Encrypted.
                    if (aDeltaVideoBytes + aDeltaAudioBytes < aDeltaEncryptedBytes) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusEncrypted;
                    } else if (aDeltaVideoBytes + aDeltaAudioBytes == 0) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoContent;
                        Log.d(TAG, "E4PGenericPlayerViewControllerPlayerStatusNoContent --3>>>>>>>>>>>>>>>>>>>>>>>>>");
                    } else if (aDeltaVideoBytes == 0) {
                        // With audio but no video, and no ERT seen yet, the status stays Unknown
                        // and the previous candidate simply changes to Unknown.
                        if (aPlayerInformation.getErtSeen()) {
                            if (aPlayerInformation.getCannotPlayOnThisDevice()) {
                                aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNotPlayable;
                            } else if (aVideoFormat == TSPESType.tsPESType_Unsupported.swigValue()) {
                                aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoCodec;
                            } else if (aVideoFormat == TSPESType.tsPESType_Unknown.swigValue()) {
                                aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusPlayingAudioOnly;
                            } else {
                                aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoContent;
                                Log.d(TAG, "E4PGenericPlayerViewControllerPlayerStatusNoContent --4>>>>>>>>>>>>>>>>>>>>>>>>>");
                            }
                        }
                    } else if (aDeltaVideoFrames > 0) {
                        // At least 3 newly decoded frames per interval are needed for Playing.
                        // With 1 or 2 frames the status stays Unknown.
                        if (aDeltaVideoFrames >= 3) {
                            aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusPlaying;
                        }
                    } else if (aPlayerInformation.getErtSeen() && aPlayerInformation.getCannotPlayOnThisDevice()) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNotPlayable;
                    } else {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoContent;
                    }

                }
            }

            // For recordings the stream types decide the status, and this overrides anything
            // derived from deltas above. With no known video type, a known audio type gives
            // audio-only and no known type at all gives NoCodec.
            if (aPlayerInformation.getIsRecording() && aPlayerInformation.getErtSeen()) {
                if (aPlayerInformation.getCannotPlayOnThisDevice()) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNotPlayable;
                } else if (aVideoFormat == TSPESType.tsPESType_Unsupported.swigValue()) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoCodec;
                } else if (aVideoFormat == TSPESType.tsPESType_Unknown.swigValue()) {
                    if (aAudioFormat != TSPESType.tsPESType_Unknown.swigValue()) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusPlayingAudioOnly;
                    } else {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNoCodec;
                    }

                } else {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusPlaying;
                }

                // A NoCodec result on an encrypted recording is reported as Encrypted instead.
                if ((aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoCodec) && (aPlayerInformation.getIsEncrypted())) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusEncrypted;
                }
            }

            // NoContent is refined by the player's own flags. "Cannot play on this device" wins
            // over "cannot decrypt".
            if (aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoContent) {
                if (aPlayerInformation.getCannotPlayOnThisDevice()) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNotPlayable;
                } else if (aPlayerInformation.getCannotDecrypt()) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusEncrypted;
                }
            }


            // Antenna errors replace only NoContent and NoSignal. Bits are tested in a fixed
            // priority order: 8, then 0x10, then 4, then 2. Any other nonzero value gives the
            // generic antenna status. For example, 0x0C yields short circuit because 8 is tested
            // first.
            if (((aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoContent) || (aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoSignal)) && (aPlayerInformation.getTunerAntennaError() > 0)) {
                if ((aPlayerInformation.getTunerAntennaError() & 8) > 0) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusAntennaShortCircuit;
                } else if ((aPlayerInformation.getTunerAntennaError() & 0x10) > 0) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusAntennaChipTemperature;
                } else if ((aPlayerInformation.getTunerAntennaError() & 4) > 0) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusAntennaLowVoltage;
                } else if ((aPlayerInformation.getTunerAntennaError() & 2) > 0) {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusAntennaNoLNB;
                } else {
                    aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusAntennaGeneric;
                }
            }

            if ((aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoContent) || (aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusEncrypted)) {
                final int aContentProtection = currentDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyContentProtection);
                if (aContentProtection != pglue.kCEGEnericDeviceContentProtectionNone) {
                    // PlaybackNotAllowed wins over the subscription check. NotSubscribed requires
                    // the SubscriptionNeeded bit to be set and the Subscribed bit to be clear.
                    if ((aContentProtection & pglue.kCEGEnericDeviceContentProtectionPlaybackNotAllowed) > 0) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusContentProtected;
                    } else if (((aContentProtection & pglue.kCEGEnericDeviceContentProtectionSubscriptionNeeded) > 0) && ((aContentProtection & pglue.kCEGEnericDeviceContentProtectionSubscribed) <= 0)) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusContentNotSubscribed;
                    }
                }
            }

            // NoContent becomes Stolen only if the device reports at least one client and none of
            // them is ours or idle. An empty client list never yields Stolen.
            if (aPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNoContent) {
                final GenericDevicePropertyInUseInformation.InUseInformation info = currentDevice.getInUseInformations();
                if (info != null) {
                    //true if any client is not used exclusively by another one
                    boolean aInUseByUs = false;

                    for (int aIndex = 0; aIndex < info.getClientsCount(); aIndex++) {
                        final InUseInformation.InUseInformationClient strcInfo = info.getClient(aIndex);
                        if ((strcInfo.getInUseByUs()) || (!strcInfo.getInUse())) {
                            aInUseByUs = true;
                            break;
                        }
                    }

                    if ((!aInUseByUs) && (info.getClientsCount() > 0)) {
                        aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusStolen;
                    }
                }
            }

            // A parental restriction overrides every status above, but only while parental control
            // is enabled in the settings and the player controller has delivered a ParentalControl
            // value.
            if ((mParentalControl != null) && (Settings.Global.ParentalControlEnabled.getValue() == true) && (mParentalControl.getContentRestricted() == true)) {
                aPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusContentRestricted;
            }

            // Only a change of the candidate status is logged, and only then is the stability
            // count restarted.
            if (mNextPlayerStatus != aPlayerStatus) {
                Log.d(TAG, String.format("playStatusCheck -> next player status changed from %d to %d (%d), dB=%d dV=%d dA=%d dE=%d dR=%d net=%.3f fV=%d fA=%d",
                        mNextPlayerStatus.ordinal(),
                        aPlayerStatus.ordinal(),
                        mCurrentPlayerStatus.ordinal(),
                        aDeltaBytes,
                        aDeltaVideoBytes,
                        aDeltaAudioBytes,
                        aDeltaEncryptedBytes,
                        aDeltaReties, 1.0,
                        aVideoFormat,
                        aAudioFormat));

                mNextPlayerStatus = aPlayerStatus;
                mNextPlayerStatusStableCount = 0;
            }

            // NotEnoughBandwidth turns into NotEnoughBandwidth2 once it has lasted 3000 ms without
            // a break. For example, first seen at t=10,000 ms, it is promoted at the first check
            // at or after t=13,000 ms.
            if (mNextPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth) {
                // Both the initial 0 and the reset value -1 mean "no bandwidth episode running",
                // so the next NotEnoughBandwidth sample starts a new episode.
                if (mNotEnoughBandwidthSince <= 0) {
                    mNotEnoughBandwidthSince = System.currentTimeMillis();
                } else if ((System.currentTimeMillis() - mNotEnoughBandwidthSince) >= 3000) {
                    mNextPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth2;
                }
            } else if (mNextPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth2) {
                //nothing
            } else {
                // Any other candidate status ends the episode. NotEnoughBandwidth2 leaves the
                // start time untouched, so it is not cleared.
                mNotEnoughBandwidthSince = -1;
            }

            // The stable count only grows while the shown status differs from the candidate. Once
            // they match, nothing is shown again until the candidate changes.
            if (mCurrentPlayerStatus != mNextPlayerStatus) {

                mNextPlayerStatusStableCount++;

                // A new status is shown only once it has been stable for 7 checks in a row, which
                // is about 7 seconds at the 1000 ms check interval. NotEnoughBandwidth needs only
                // 2 checks. StartingUp and every status whose ordinal is at or above Playing are
                // shown at once. Any change of the candidate resets the count, so a flickering
                // status is never shown.
                if (mNextPlayerStatusStableCount == 7 || (mNextPlayerStatusStableCount == 2 && mNextPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusNotEnoughBandwidth) || mNextPlayerStatus == E4PGenericPlayerViewControllerPlayerStatusStartingUp || mNextPlayerStatus.ordinal() >= E4PGenericPlayerViewControllerPlayerStatusPlaying.ordinal()) {

                    Log.d(TAG, String.format("playStatusCheck -> current player status changed from %d to %d", mCurrentPlayerStatus.ordinal(), mNextPlayerStatus.ordinal()));

                    mCurrentPlayerStatus = mNextPlayerStatus;

                    // The second argument is true for statuses ordered below Playing.
                    // setPlayerStatus does not evaluate it.
                    setPlayerStatus(mCurrentPlayerStatus, mCurrentPlayerStatus.ordinal() < E4PGenericPlayerViewControllerPlayerStatusPlaying.ordinal());
                }
            }

        }

        // The snapshot is stored even when the check was skipped for pause or trick play. This way
        // the first evaluation afterwards compares against the last poll and not against the time
        // before the pause.
        mLastPlayerInformation = aPlayerInformation;
        mLastPlayerInformationValid = true;
    }

    @Override
    public void OnAlert(final Dialog aDialog, String aText, final boolean aPositive) {

        if (aDialog == mGrabTunerDialog) {
            if (true == aPositive) {
                //take over the tuner
                final EyeTVDevice currentDevice = getCurrentDevice();
                if (currentDevice != null) {
                    // The dialog text is passed on as the steal property value. The result arrives
                    // in CEDeviceCommandFinished.
                    currentDevice.setPropertyStringValue(pglue.kCEGenericDevicePropertySteal, aText);
                }
            } else {
                // Declining the takeover closes the player.
                finish();
            }
        }
    }

    /**
     * Shows the dialog offering to take over a tuner which is in use by another client
     *
     * @param aInformation In use information of the device
     */
    protected void showPinDialog(final InUseInformation aInformation) {

        mFragmentMiddle.showProgress(false);

        // Any earlier dialog is dismissed first, so only one steal dialog exists. Streaming is
        // stopped before it is shown.
        hidePinDialog();
        hideControls();

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            //show overlay with in use information
            currentDevice.stopStreaming();
            mGrabTunerDialog = new GrabTunerDialog.GrabTunerDialogIntern(this, this, aInformation);

            final String descriptionKey = aInformation.getUsageMessageFromInfo(getApplicationContext());
            mGrabTunerDialog.setDescription(descriptionKey);
            mGrabTunerDialog.show();
        }
    }

    /**
     * hides the pin dialog
     */
    protected void hidePinDialog() {
        if (mGrabTunerDialog != null) {
            mGrabTunerDialog.dismiss();
            mGrabTunerDialog = null;
        }
    }

    /**
     * check if the pin dialog is visible
     *
     * @return True if the pin dialog is showing
     */
    protected boolean isPinDialogVisible() {
        return mGrabTunerDialog != null && mGrabTunerDialog.isShowing();
    }

    /**
     * Callback from system called if a touch event happens.
     *
     * @param event Motion event containing touch position, duration, action type, etc.
     * @return True if the event has been handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetectorListener.onTouchEvent(event);
    }

    /**
     * Animated changes the zooming of the video content.
     */
    public void advanceToNextZoom() {
        //Use the zoom functionality of the player
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.playerAdvanceToNextZoomAnimated(true);
            mTitleBarControl.updateScaleButton();
        }
    }

    protected void initPlayer(final PlayerMode aMode, final RecordingSWI aReference) {
        //Launch the EyeTVDevice for playback of the recording
        if (PlayerMode.PLAYERMODE_PLAYBACK == aMode) {
            // The recording device has to exist before getCurrentDevice is called below, because
            // in playback mode it returns that instance.
            mRecordingDevice.createGenericDevice();
        }

        mGLRenderer.waitForSurface(2000);

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.playerInit(aMode, PlayerUtils.isCoverZoomAllowed(getResources()), aReference);
        }

        //init open gl
        initOpenGL();
        // The flag is set only after the player and OpenGL are initialized. The delayed Runnables
        // check it to avoid a second init.
        mPlayerInitialized = true;
    }

    /**
     * Release the playback resources including the player itself and the stream reference associated with this activity
     */
    protected void releasePlayer() {

        if (mTitleBarControl != null) {
            mTitleBarControl.stopSubtitleTimer();
        }

        releaseOpenGL();

        final EyeTVDevice currentDevice = getCurrentDevice();

        //Investigate if there is currently an active RecordingForPlay session
        if (mRecordingDevice != null && Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
            //Save playback times of the current recording
            if (currentDevice != null) {

                mPlaybackTimes = new PlaybackTimes();
                currentDevice.playerGetPlaybackTimes(mPlaybackTimes);

                // A position equal to the maximum means the recording ran to its end, so no
                // position is kept and the next playback starts from the beginning.
                if (mPlaybackTimes.current90 == mPlaybackTimes.maximum90) {
                    mPlaybackTimes = null;
                }
            } else {
                mPlaybackTimes = null;
            }
            mRecordingDevice.destroyGenericDevice();
        } else {
            // In live TV the audience-measurement stop is sent for the channel that was tuned.
            setStartStopService(mCurrentChannel, false);
        }

        //release the player for live tv
        if (currentDevice != null) {
            // The player is released last, after the playback times have been read from it.
            currentDevice.playerRelease();
        }

        mPlayerInitialized = false;
    }

    /**
     * Destroys this activity
     */
    @Override
    public void finish() {
        //dismiss possible emergency alert
        if (mEmergencyAlert != null) {
            mEmergencyAlert.dismiss();
        }

        //finish the activity
        super.finish();
    }

    /**
     * Pauses
     *
     * @param paused True to pause/freeze the current image
     */
    public void playerSetPaused(boolean paused) {
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.playerSetPaused(paused);
        }
    }

    /**
     * toggles pause
     */
    public void playerTogglePause() {
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.playerSetPaused(!currentDevice.playerIsPaused());
        }
    }

    /**
     * Called when the live stream has been tuned to start the playback
     */
    public void startPlayback() {

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {

            //Ensure that the jump to live function is called to notify the player of the new content
            currentDevice.playerJumpToLive();
        }
        //Hide any message dialog
        mFragmentMiddle.hideMessageDialog();

        //Start rendering of the OpenGL view and start timer to hide the screenshot
        startOpenGL();
    }

    /**
     * Starts a new recording of the current channel on the current device
     */
    public void startRecording() {

        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.startRecording();
            EyeTVApp.Recordings.setRecordState(Recordings.RecordingState.RecordingRecord);
        }

        mTitleBarControl.updateChannelControls();
        mBottomBarControl.updateChannelControls();
    }

    /**
     * Stops any recording on the current device and reloads the recording list
     */
    public void stopRecording() {

        //change and reload recordings
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.stopRecording();
            EyeTVApp.Recordings.setRecordState(Recordings.RecordingState.RecordingNone);
            EyeTVApp.Recordings.updateRecordings(true);
        }

        mTitleBarControl.updateChannelControls();
        mBottomBarControl.updateChannelControls();

    }

    /**
     * Cancel a pending channel tuning request
     */
    protected void cancelTuneChannel() {
        mTuneChannelTimer.removeCallbacksAndMessages(null);
    }

    /**
     * Tunes to a new channel with a delay to allow the user to tune to multiple channels quickly.
     * The UI is updated for the new channel immediately.
     *
     * @param aChannel   The (new) channel to tune
     * @param aUiChannel    The channel reference to use for the ui (e.g. set title/date)
     * @param aDelayInMs The delay in milliseconds to used
     */
    protected void tuneChannelDelayed(final Channel aChannel, final Channel aUiChannel, int aDelayInMs) {

        // Tuning is ignored while a recording plays. This also covers DPAD channel keys in that
        // mode.
        if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
            return;
        }

        Log.i(TAG, "tuneChannelDelayed :" + aDelayInMs);

        //Cancel a pending channel switch
        cancelTuneChannel();

        //Hide the progress dialog if the screen orientation changed while displaying the signal dialog
        mFragmentMiddle.hideMessageDialog();

        //Store the given channel for tuning after delay
        mRequestedChannel = aChannel;
        // Repeated calls within the delay cancel the earlier post. Only the last requested channel
        // is tuned, while the UI follows every step.
        mRequestedUiChannel = aUiChannel;

        //Update the user interface immediately
        updateUIForChannel(mRequestedChannel, mRequestedUiChannel);

        //Set the delayed update timer
        mTuneChannelTimer.postDelayed(new Runnable() {
            // The Runnable reads the requested fields at run time and not its captured parameters.
            // A later setRequestedChannel before it fires changes what gets tuned.
            public void run() {

                //check if player is initialized
                if (false == mPlayerInitialized) {
                    //Launch a new device item and a stream with the given channelReference
                    initPlayer(PlayerMode.PLAYERMODE_WATCH, null);
                }
                //Tune the requested channel
                tuneChannel(mRequestedChannel, mRequestedUiChannel);

                //Restart the disappear timer for the menu etc.
                restartControlsDisappearTimer();
            }
        }, aDelayInMs);
    }

    /**
     * Tunes to a channel immediately by showing the last screenshot and updating the channel and program information and the device tuner
     * Also the OpenGL view is stopped and a screenshot is being created for displaying while tuning
     *
     * @param aChannel   The channel to tune
     * @param aUiChannel    The channel reference to use for the ui (e.g. set title/date)
     */
    public void tuneWithScreenshot(Channel aChannel, Channel aUiChannel) {

        //Cancel pending tuning so that only the newly tuned channel will be displayed
        cancelTuneChannel();

        //Reset controls timer
        restartControlsDisappearTimer();

        //Create bitmap from screenbuffer
        makeScreenshot();

        //Load the screen shot and display the progress wheel along with a control timer
        mFragmentMiddle.showScreenshot(aChannel);

        //hide the OpenGL view instantly
        mFragmentMiddle.showOpenGL(false);

        //Delay the tuning in order to avoid a time consuming switching which lead to consecutive tuning cancellation
        tuneChannelDelayed(aChannel, aUiChannel, 100);

        //update prev-next channel infos
        mAdapter.updateUIForPrevNextChannels(getPreviousChannel(), getNextChannel());
    }

    /**
     * Loads a recording
     *
     * @param aReference     The recording to play
     * @param aResetPosition True to restore the last playback position
     */
    protected void playFile(final RecordingSWI aReference, boolean aResetPosition) {

        // The parameter is copied into a final local so the delayed Runnable can read it.
        final boolean restorePosition = aResetPosition;

        // The device is captured now. Because the recording state was set earlier, it is the
        // recording device, and the Runnable 1500 ms later uses the same instance.
        final EyeTVDevice device = getCurrentDevice();
        if (device != null) {
            //Stop the stream coming from the stream player (important to avoid reuse of Tuner instance and stop streaming)
            device.stopStreaming();
        }

        //Stop OpenGL
        stopOpenGL();

        //Start playing the Recording
        mPlayRecordingTimer.postDelayed(new Runnable() {

            public void run() {

                //check if player is initialized
                if (false == mPlayerInitialized) {
                    //Launch a new device item and a stream with the given channelReference
                    initPlayer(PlayerMode.PLAYERMODE_PLAYBACK, aReference);
                }

                //Start showing the OpenGL content again
                startOpenGL();

                //Hide the progress wheel
                mFragmentMiddle.showProgress(false);
                // The argument is true when the stored position should be restored. That only
                // happens if releasePlayer kept a position, which it drops when the recording had
                // been played to the end.
                if (true == restorePosition && device != null && mPlaybackTimes != null) {

                    final boolean paused = device.playerIsPaused();

                    //Initiate restore of playback position
                    device.playerSetPaused(true);
                    // Restoring is done by pausing, scrubbing to the stored position, waiting 500
                    // ms, and then leaving trick play one step past it. The pause state the user
                    // had before is put back afterwards.
                    device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), mPlaybackTimes.current90);
                    // This sleep blocks the thread that runs this Runnable for 500 ms. The Handler
                    // was created in a field initializer, so the Runnable runs on the thread that
                    // constructed the activity.
                    ThreadUtils.sleep(500);
                    device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), mPlaybackTimes.current90 + 1);
                    device.playerSetPaused(paused);
                }
            }

        }, 1500);
    }

    /**
     * Helper method to make the current tuning and showing screenshot
     *
     * @param aChannel   Channel reference
     * @param aUiChannel    Channel reference to use for the ui (set title/ date)
     */
    protected void tuneChannel(Channel aChannel, Channel aUiChannel) {

        //show the screenshot instead of the opengl view
        stopOpenGL();

        //Show the progress wheel for the screenshot
        mFragmentMiddle.showProgress(true);

        //Make sure the PIN dialog is not shown anymore
        hidePinDialog();

        //Hide error messages from the previous channels
        mFragmentMiddle.hideMessageDialog();

        // The stop for the old channel has to be sent before mCurrentChannel is overwritten below.
        setStartStopService(mCurrentChannel, false);

        //Store the current EyeTVDevice channel
        mCurrentChannel = aChannel;
        mCurrentUiChannel = aUiChannel;

        //Stop the tuning timer as it will be restarted after the channel has been tuned
        mTuneChannelStatusTimer.stopTimer();
        // The status debounce and the snapshot are reset, so messages and byte deltas from the old
        // channel cannot carry over.
        mCurrentPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusUnknown;
        mNextPlayerStatus = E4PGenericPlayerViewControllerPlayerStatusUnknown;
        mNextPlayerStatusStableCount = 0;
        //Remove the reference to the old channel signal data
        mLastPlayerInformationValid = false;

        //Start tuning on the device
        final EyeTVDevice currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            // The device answers through CEDeviceDidTune, which restarts the status timer stopped
            // above. If the tuner belongs to another client, it answers through
            // CEDeviceCommandFinished with NotOwning.
            currentDevice.tuneChannel(aChannel, false, true);
        }

        // The audience-measurement start is sent for the new channel even if the device was null.
        setStartStopService(aChannel, true);

    }

    /**
     * Updates the cached EPG event pointer
     *
     * @param aEvent   Epg entry to use for the info/now display
     */
    public void updateCurrentEvent(EPGEntry aEvent) {
        mCurrentEvent = aEvent;
    }

    /**
     * Returns the cached event which should be used for the info/now display
     *
     * @return Returns the event representing the currently displayed EPG data set on the UI
     */
    public EPGEntry getCurrentEvent() {
        return mCurrentEvent;
    }

    /**
     * Returns the device object which is used for the playback
     *
     * @return Current device object instance
     */
    public EyeTVDevice getCurrentDevice() {
        // The device depends on the global record state, so changing that state switches every
        // caller to the other device.
        if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
            return mRecordingDevice;
        } else {
            return Globals.getCurrentDevice();
        }
    }

    /**
     * Returns the channel list object
     *
     * @return Current channel list object instance
     */
    public ChannelList getChannelList() {
        return mChannelList;
    }

    /**
     * Returns the currently tuned channel. This might not be the channel currently displayed in the screen shot preview.
     *
     * @return Current device channel
     */
    public Channel getCurrentChannel() {
        return mCurrentChannel;
    }

    /**
     * Returns the currently displayed channel information on the UI. This might not be the same as getCurrentChannel().
     *
     * @return Current UI channel including label, thumb and now/next info
     */
    public Channel getCurrentUiChannel() {
        return mCurrentUiChannel;
    }

    /**
     * Returns the requested channel to tune to
     *
     * @return The requested channel to tune to
     */
    public Channel getRequestedChannel() {
        return mRequestedChannel;
    }

    /**
     * Return the requested UI channel to tune to
     *
     * @return The requested UI channel to tune to
     */
    public Channel getRequestedUiChannel() {
        return mRequestedUiChannel;
    }

    /**
     * Cache the given channel reference for a new tuning
     *
     * @param aChannel   The requested channel for the drawer views
     * @param aUiChannel    The requested channel to display on the title bar
     */
    public void setRequestedChannel(Channel aChannel, Channel aUiChannel) {
        mRequestedChannel = aChannel;
        mRequestedUiChannel = aUiChannel;
    }

    /**
     * Deliver the previous or next channel based on the (last) channel set on the UI
     *
     * @param aPrevious True if the previous channel should be delivered or false if the next channel should be delivered
     * @return The previous or next channel object
     */
    public Channel getPreviousOrNextChannel(boolean aPrevious) {

        // There is no channel navigation while a recording plays, and callers get null.
        if (Recordings.RecordingState.RecordingPlay == EyeTVApp.Recordings.getRecordingState()) {
            return null;
        }
        //get maximun channels
        final int channelIndex;
        final int numberOfChannels = mChannelList.getCount();

        if (numberOfChannels <= 0) {
            //No channel list created or empty
            return null;

        } else if (mRequestedUiChannel == null) {

            return null;

        } else {
            //wrap around at both ends of the list
            channelIndex = (mRequestedUiChannel.getChannelIndex() + numberOfChannels + (aPrevious ? -1 : 1)) % numberOfChannels;

            // Adding the channel count keeps the sum non-negative before the modulo, so both ends
            // wrap. With 10 channels, previous of index 0 is (0+10-1)%10 = 9, and next of index 9
            // is (9+10+1)%10 = 0.
            return mChannelList.getChannel(channelIndex);
        }
    }

    /**
     * Returns the previous channel in the channel list based on the last displayed channel in the
     * UI and wraps around if necessary.
     *
     * @return Previous channel from channel list
     */
    public Channel getPreviousChannel() {
        return getPreviousOrNextChannel(true);
    }


    /**
     * Returns the next channel in the channel list based on the last displayed channel in the UI
     * and wraps around if necessary.
     *
     * @return Next channel from channel list
     */
    public Channel getNextChannel() {
        return getPreviousOrNextChannel(false);
    }

    /**
     * Creates a (list of) child entries for the title bar quick tune button
     *
     * @return Channel list item array which will be transferred to the StdListView class
     */
    protected ListItem[] createListOfChannels() {
        if (mChannelList != null && mChannelList.getCount() > 0) {
            return ChannelUtils.createListItemsForPopup(this, mChannelList);
        } else {
            return new ListItem[]{new StdTextItem(getString(R.string.channels_no_data_status))};
        }
    }

    /**
     * Returns true if the title bar is visible
     *
     * @return True if the title bar is visible
     */
    public boolean isTitleBarVisible() {
        return (mTitleBarControl.isVisible());
    }

    /**
     * Shows the title and bottom bar, disables Android lights out mode and animates the visibility of the action bar.
     */
    public void showControls(boolean aAnimated) {
        //Disable Android lights out mode
        ActivityUtils.lightsOutMode(this, false, mRootView);

        mTitleBarControl.show();
        mBottomBarControl.show();

        mFragmentMiddle.showControls(aAnimated);
    }

    /**
     * Hides the title and bottom bar, enables Android lights out mode and hides the action bar.
     */
    public void hideControls() {
        stopControlsDisappearTimer();
        //Enable Android lights out mode
        ActivityUtils.lightsOutMode(this, true, mRootView);

        mTitleBarControl.hidePopupControls();
        mTitleBarControl.hide();

        mBottomBarControl.hidePopupControls();
        mBottomBarControl.hide();

        mFragmentMiddle.hideControls();
    }

    /**
     * stops the controls disappear timer
     */
    public void stopControlsDisappearTimer() {
        mUiDisappearTimer.stopTimer();
    }

    /**
     * Updates the disappear timer for the title and bottom bars
     */
    public void restartControlsDisappearTimer() {

        // While the tuner-steal dialog is visible the bars are kept hidden, and no disappear timer
        // is started.
        if (isPinDialogVisible()) {
            hideControls();
        } else {

            stopControlsDisappearTimer();
            showControls(true);
            mUiDisappearTimer.startTimer();
        }
    }


    void setStartStopService(Channel aChannel, boolean aStart) {
        // Audience measurement is sent only when the feature flag is on and a channel exists. A
        // null channel, as on a first tune, is skipped without an error.
        if ((true == Feature.Dyle.ExpwayAudienceMeasurement) && (aChannel != null)) {
            StartStopService aStartStopService = new StartStopService();

            aStartStopService.setStartOrStop(aStart ? 1 : 0);
            aStartStopService.setNetworkType("ATSC-MH");

            // The channel is identified as "tsid:sid:name". For example, tsid 5, sid 3 and name
            // "News" give "5:3:News".
            String aName = String.format("%d:%d:%s", aChannel.getTsid(), aChannel.getSid(), aChannel.getName());
            aStartStopService.setChannelName(aName);

            Config.getPortableLib().amStartStopService(aStartStopService);
        }
    }

    @Override
    protected void overrideOpenAnimation() {

        //do not animate if flat ui enabled
        if (Config.isFlatUiEnabled()) {
            return;
        }
        if (true == mForceClose) {
            //no animation when closing immediately
        } else if (Config.isTabletMode()) {
            overridePendingTransition(R.anim.slideup_fast, R.anim.slidedown_fast);
        }
    }

    @Override
    protected void overrideCloseAnimation() {

        //do not animate if flat ui enabled
        if (Config.isFlatUiEnabled()) {
            return;
        }
        if (true == mForceClose) {
            //no animation when closing immediately
        } else if (Config.isTabletMode()) {
            overridePendingTransition(R.anim.slideup_fast, R.anim.slidedown_fast);
        }
    }

    @Override
    protected int getDefaultOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }


    //Callback from EyeTVActivity Callback, device added or changed
    public void onEyeTVDeviceFound(boolean ourDevice) {
        super.onEyeTVDeviceFound(ourDevice);
        Log.w(TAG, String.format("MSG_EYETV_EVENT_CURRENT_DEVICE_CHANGED(ourDevice=%d) %s", ourDevice ? 1 : 0, getCurrentDevice().getDeviceName()));
        if (ourDevice && (Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState())) {
            //reinitialize the player
            mPlayerInitialized = false;
            // The player is marked uninitialized, so the delayed tune started by onResumeFromChild
            // initializes it again for the new device.
            onResumeFromChild();
        }
    }

    //Callback from EyeTVActivity Callback, device removed
    public void onEyeTVDeviceRemoved(boolean ourDevice) {
        if (ourDevice && (Recordings.RecordingState.RecordingPlay != EyeTVApp.Recordings.getRecordingState())) {
            //show that no content is available anymore
            setPlayerStatus(E4PGenericPlayerViewControllerPlayerStatusNoContent, true);
        }
    }

    //Callback from EyeTVActivity Callback, currentdevice event, ui handling
    public void onEyeTVEvent(final int msg) {

        super.onEyeTVEvent(msg);

        //volume changed event
        if (268435459 == msg) {

            //update the state of the volume button
            mTitleBarControl.updateVolumeUI(true);
        }
    }

    /**
     * After a device command has finished, reacts on tuner steal and tuning results.
     *
     * @param aDevice         Generic device instance
     * @param aCommand        Command ID
     * @param aPropertyID     Property ID
     * @param aPropertyResult Device operation result
     */
    public void CEDeviceCommandFinished(final EyeTVDevice aDevice, int aCommand, long aPropertyID, int aPropertyResult) {
        super.CEDeviceCommandFinished(aDevice, aCommand, aPropertyID, aPropertyResult);

        //Check if a steal operation was just performed for the pin dialog
        if ((tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == aCommand) && (pglue.kCEGenericDevicePropertySteal == aPropertyID)) {

            // A successful steal retunes the current channel. A failed steal shows the dialog
            // again with fresh in-use information.
            if (eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue() == aPropertyResult) {
                //Try to tune the channel currently selected
                tuneChannel(mCurrentChannel, mCurrentUiChannel);
            } else {
                //show overlay with in use information
                showPinDialog(aDevice.getInUseInformations());
            }
        }

        //show the pin dialog on the operation to the device was rejected
        if ((tCEGenericDeviceCommand.kCEGenericDeviceCommandTuneToChannel.swigValue() == aCommand) && (eCEGenericDeviceResult.kCEGenericDeviceResultNotOwning.swigValue() == aPropertyResult)) {
            //show overlay with in use information
            showPinDialog(aDevice.getInUseInformations());
        }
    }

    /**
     * Starts the streaming and the tuning status timer and updates the last tuned timestamp.
     *
     * @param aDevice        Generic device reference
     * @param aLogicalNumber Logical number of channel which has been tuned
     * @param aPhysicalNumber Physical number of channel which has been tuned
     * @param aResult        True if the channel has successfully been tuned
     */
    public void CEDeviceDidTune(final EyeTVDevice aDevice, final int aLogicalNumber, final long aPhysicalNumber, final boolean aResult) {

        super.CEDeviceDidTune(aDevice, aLogicalNumber, aPhysicalNumber, aResult);

        //Remeber the last tuned time stamp
        mLastTunedTime = System.currentTimeMillis();

        //start the stream
        mPlaybackStarted = false;
        mPlaybackStopped = false;
        Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>CEDeviceDidTune ");
        // Streaming starts only after the tune has been reported, and the snapshot is invalidated
        // again so the first status check primes a baseline for the new stream.
        aDevice.startStreaming();
        mLastPlayerInformationValid = false;

        //Start the timer to update the tuning UI status
        mTuneChannelStatusTimer.startTimer();

    }

    /**
     * Perform device property modifications after a property has been changed in the device
     *
     * @param aDevice           Generic device instance
     * @param aPropertyID       Property ID that should be updated in the UI
     * @param aProperty         Updated device property object
     * @param aPreviousProperty Previous property object
     */
    public void CEDevicePropertyChanged(final EyeTVDevice aDevice, int aPropertyID, GenericDeviceProperty aProperty, GenericDeviceProperty aPreviousProperty) {

        super.CEDevicePropertyChanged(aDevice, aPropertyID, aProperty, aPreviousProperty);
        if (aPropertyID == pglue.kCEGenericDevicePropertyInUseInformation) {

            final InUseInformation aRefInUse = ((GenericDevicePropertyInUseInformation) aProperty).getInUseInformation();

            if (aRefInUse != null) {


                //log the usage information
                DeviceUtils.printUsageInformation(aRefInUse, true);
                // Only the change from "not ours" to "ours" triggers a retune. Repeated reports of
                // the same state do nothing. This logic applies only to devices that support
                // stealing.
                boolean aPreviouslyInUseByUs = false;
                final GenericDevicePropertyInUseInformation PreviousPropertyInUseInfo = (GenericDevicePropertyInUseInformation) aPreviousProperty;
                if (PreviousPropertyInUseInfo != null) {
                    final InUseInformation aPreviousInUse = PreviousPropertyInUseInfo.getInUseInformation();

                    if (aPreviousInUse != null) {
                        DeviceUtils.printUsageInformation(aPreviousInUse, false);
                        aPreviouslyInUseByUs = aPreviousInUse.isDeviceInUseByUs();
                    }
                }
                //return if can not steal
                if (false == aDevice.hasProperty(pglue.kCEGenericDevicePropertySteal)) {
                    //device can not be stolen
                } else if (true == aRefInUse.isDeviceInUseByUs() && (aPreviouslyInUseByUs == false)) {

                    //the device has just become ours
                    tuneChannel(this.getCurrentChannel(), this.getCurrentUiChannel());
                } else if (aRefInUse.isDeviceInUseByUs() == false && aRefInUse.getClientsCount() > 0) {
                    // A device held by other clients, with at least one client listed, asks the
                    // user whether to take it over.
                    showPinDialog(aRefInUse);
                }
            }
        } else if (aPropertyID == pglue.kCEGenericDevicePropertySignalQuality) {

            //get signal quality
            final GenericDevicePropertyScalar aPropertyScalar = (GenericDevicePropertyScalar) aProperty;

            Log.i(TAG, "CEDevicePropertyChanged->kCEGenericDevicePropertySignalQuality -> " + aPropertyScalar.getValue());
            if (mAdapter != null) {
                mAdapter.epgSetSignalQuality(aPropertyScalar.getValue());
            }

        } else if (aPropertyID == pglue.kCEGenericDevicePropertyBatteryLevel) {

            //get batterylevel
            final GenericDevicePropertyScalar aPropertyScalar = (GenericDevicePropertyScalar) aProperty;

            Log.i(TAG, "CEDevicePropertyChanged->kCEGenericDevicePropertyBatteryLevel -> " + aPropertyScalar.getValue());
            if (mAdapter != null) {
                mAdapter.epgSetBatteryLevel(aPropertyScalar.getValue());
            }
        } else if (aPropertyID == pglue.kCEGenericDevicePropertyChargingState) {
            //get chargingstate
            final GenericDevicePropertyScalar aPropertyScalar = (GenericDevicePropertyScalar) aProperty;

            Log.i(TAG, "CEDevicePropertyChanged->kCEGenericDevicePropertyChargingState -> " + aPropertyScalar.getValue());
            if (mAdapter != null) {
                mAdapter.epgSetChargingState(aPropertyScalar.getValue());
            }
        }
    }

    /**
     * Called in the case of a single tap, shows/hides the action bar.
     */
    @Override
    public void onSingleTap() {
        if (isTitleBarVisible()) {
            this.hideControls();
        } else {
            this.restartControlsDisappearTimer();
        }
    }

    /**
     * Called in the case of a double tap. Advances to the next zoom mode.
     */
    @Override
    public void onDoubleTap() {
        this.advanceToNextZoom();
    }

    /**
     * handler for the no space left alert
     */
    @Override
    public void OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow() {

        //change and reload recordings
        EyeTVApp.Recordings.setRecordState(Recordings.RecordingState.RecordingNone);
        EyeTVApp.Recordings.updateRecordings(true);

        //show the out of disk space alert
        mNoSpaceForRecording.setCaption(getString(R.string.recording_out_of_disk_space_title));
        mNoSpaceForRecording.setDescription(getString(R.string.recording_out_of_disk_space_message));
        mNoSpaceForRecording.setOkButton(getString(android.R.string.ok));
        mNoSpaceForRecording.show();
    }

    /**
     * handler for the parental control
     */

    @Override
    public void OnPlayerControllerParentalControlChanged(ParentalControl aParentalControl) {
        this.mParentalControl = aParentalControl;
        // Controls are shown without animation when the content is restricted, and animated
        // otherwise. The stored value is read by playStatusCheck on each check.
        if (this.mParentalControl != null)
            this.showControls(!aParentalControl.getContentRestricted());
        Globals.setParentalControl(aParentalControl);
    }


    /**
     * handler for emergency alerts
     */
    @Override
    public void OnPlayerControllerEmergencyAlert(final String aDescription) {
        //check if we have anything to show here
        if (aDescription.isEmpty()) {
            // An empty description shows nothing and keeps the current alert.
            return;
        }

        //dismiss existing emergency alert
        if (mEmergencyAlert != null) {
            // Only one emergency alert is on screen at a time. finish dismisses the last one.
            mEmergencyAlert.dismiss();
        }

        //create a new alert
        mEmergencyAlert = new AlertDialogEx(this, new AlertDialogEx.AlertListener() {
            @Override
            public void OnAlert(Dialog alert, String text, boolean ok) {
                //do nothing
            }
        }, false);

        //fill alert
        mEmergencyAlert.setDescription(aDescription);
        mEmergencyAlert.showCancelButton(false);
        mEmergencyAlert.setFlagHandleEnterAsOk(true);
        mEmergencyAlert.setCanceledOnTouchOutside(false);
        mEmergencyAlert.setOkButton(getString(android.R.string.ok));
        mEmergencyAlert.setWaitTimer(5, false);

        //show the alert
        mEmergencyAlert.show();
    }

    //not intereseted in its
    @Override
    public void OnPlayerControllerPlaybackPositionChanged() {
        //do nothing
    }

    @Override
    protected boolean isFullscreenUi() {
        return true;
    }

}
