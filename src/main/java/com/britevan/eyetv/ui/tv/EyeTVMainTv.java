/*
 * Full-screen live TV activity that shows a status message or initialization progress until the
 * inherited device is ready. It then loads the channel list at index 0, starts the OpenGL
 * renderer, and tunes, streams and plays that list's first channel. Both onResume and the
 * initialization state callback lead to deviceInitialized once the state reaches INITIALIZED.
 * onPause undoes that setup by stopping the renderer and releasing the player.
 */
package com.britevan.eyetv.ui.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.PLOpenGLRenderer;
import com.britevan.eyetv.portablelib.swig.PlayerMode;
import com.britevan.eyetv.ui.BasicActivity;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.TextUtils;

public class EyeTVMainTv extends BasicActivity {

	protected View mRootView = null;
	protected View mMessageView = null;
    protected TextView mMessage = null;
    protected ProgressBar mProgress = null;
	protected View mGLSurface = null;
    protected PLOpenGLRenderer mGLRenderer = null;
    protected ChannelList mChannelList = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config picks one of two layouts. Both must provide the ids looked up below, and the
        // renderer view must carry a PLOpenGLRenderer as its tag, because onPause and
        // deviceInitialized call mGLRenderer without a null check.
        setContentView(Config.useSurfaceView() ? R.layout.tv_main_surfaceview : R.layout.tv_main_surfacetexture);
		mRootView = findViewById(R.id.frag_tv_activity);
        mMessageView = findViewById(R.id.message_control);
        mMessage = (TextView)findViewById(R.id.message);
        mProgress = (ProgressBar)findViewById(R.id.channel_progress);
        mGLSurface = findViewById(R.id.opengl_renderer);
        mGLRenderer = (PLOpenGLRenderer)mGLSurface.getTag();
        keepScreenOn(true, true);
	}


    @Override
    protected void onPause() {
        // The render thread is stopped and detached from the device before the player is released,
        // so the renderer no longer refers to the device when its player is released.
        mGLRenderer.stopRenderThread();
        mGLRenderer.setDevice(null);

        if (mEyeTVDevice != null)
            mEyeTVDevice.playerRelease();

        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (mEyeTVDevice == null)
            showMessage(getString(R.string.no_devices_found));
        else {
            int state = mEyeTVDevice.getInitializationState();
            // States are compared numerically. Anything below INITIALIZED shows the progress view,
            // while INITIALIZED or above starts playback at once.
            if (state < EyeTVDevice.InitializationState.INITIALIZED)
                showProgressMessage(state, mEyeTVDevice.getInitializationProgress(), mEyeTVDevice.getInitializationProgressTotal());
            else
                deviceInitialized();
        }
    }

    protected void deviceInitialized() {
        hideMessage();

        // Try to get channel list
        mChannelList = Globals.getChannelList(0);
        // Without a channel list the player is never initialized and the render thread is not
        // started, so only the message is shown.
        if (mChannelList == null)
            showMessage("No channel list");
        else {

            // Init player
            mEyeTVDevice.playerInit(PlayerMode.PLAYERMODE_WATCH, PlayerUtils.isCoverZoomAllowed(getResources()), null);

            // Here we can start our OpenGL Rendering Thread
            mGLRenderer.setDevice(mEyeTVDevice);
            mGLRenderer.reset();
            mGLRenderer.startRenderThread();

            // Tune channel, start streaming, start playing and jump to live.
            mEyeTVDevice.tuneChannel(mChannelList.getChannel(0), false, true);
            mEyeTVDevice.startStreaming();
            mEyeTVDevice.playerSetPaused(false); // do NOT pause playback
            mEyeTVDevice.playerJumpToLive();
        }
    }


    protected void showMessage(String message) {

        // A plain message hides the progress bar that showProgressMessage may have left visible.
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);

        if (mMessageView != null) {
            if (mMessage != null)
                mMessage.setText(TextUtils.NoNullString(message));
            mMessageView.setVisibility(View.VISIBLE);
        }
    }


    protected void hideMessage() {
        if (mMessageView != null)
            mMessageView.setVisibility(View.GONE);
    }


    protected void showProgressMessage(int state, int progress, int total) {

        if (mMessageView != null) {

            if (mProgress != null) {
                // With a total of zero or less, max and progress are left as they were, so the bar
                // is still shown but keeps its previous values.
                if (total > 0) {
                    mProgress.setMax(total);
                    mProgress.setProgress(progress);
                }
                mProgress.setVisibility(View.VISIBLE);
            }

            if (mMessage != null) {
                String msg = EyeTVDevice.InitializationState.getInitializationStateString(state);
                mMessage.setText(TextUtils.NoNullString(msg));
            }

            mMessageView.setVisibility(View.VISIBLE);
        }
    }


	@Override
	public void CEDeviceInitializationStateUpdate(EyeTVDevice device, int oldState, int newState, int progress, int total) {
		super.CEDeviceInitializationStateUpdate(device, oldState, newState, progress, total);

		// Completion starts playback the same way onResume does. Any other state only updates the
		// progress view, so newState below INITIALIZED with progress 3 and total 10 shows the bar
		// at 3 of 10.
		if (newState == EyeTVDevice.InitializationState.INITIALIZED) // finished
            deviceInitialized();
        else
            showProgressMessage(newState, progress, total);
	}

	@Override
	public void onEyeTVDeviceRemoved(boolean isInitializing) {
		super.onEyeTVDeviceRemoved(isInitializing);
	}
	
	
}
