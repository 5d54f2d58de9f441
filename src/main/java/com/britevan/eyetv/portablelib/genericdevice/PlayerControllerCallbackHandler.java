package com.britevan.eyetv.portablelib.genericdevice;

import android.os.Handler;

import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.ParentalControl;

public class PlayerControllerCallbackHandler implements EyeTVDevice.PlayerControllerListener
{
	/**
	 * Binds to the looper of the constructing thread, so this handler must be created on the main
	 * thread for callbacks to reach the UI.
	 */
	private Handler mHandler = new Handler();
	private EyeTVDevice.PlayerControllerListener mUICallback = null;

	public PlayerControllerCallbackHandler(EyeTVDevice.PlayerControllerListener pUICallback)
	{
		mUICallback = pUICallback;
	}// PlayerControllerCallbackHandler

	/*
	 * Aborted recording is called on a separated thread and we want to
	 * communicate to the main thread by posting a Handler msg
	 */
	@Override
	public void OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked when the posted task runs, on the handler thread, not when the event
				// arrives.
				if (mUICallback != null)
				{
					mUICallback.OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow();
				}
			}
		});
	}// OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow

	@Override
	public void OnPlayerControllerPlaybackPositionChanged()
	{

		// Every event is posted separately and delivered in arrival order; nothing is merged or
		// dropped.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.OnPlayerControllerPlaybackPositionChanged();
				}
			}
		});
	}// OnPlayerControllerPlaybackPositionChanged

	@Override
	public void OnPlayerControllerParentalControlChanged(final ParentalControl pPCStatus)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Pass parental control events to UI thread
				if (mUICallback != null)
				{
					// pPCStatus is final so the posted task can capture it; the same object
					// reaches the UI.
					mUICallback.OnPlayerControllerParentalControlChanged(pPCStatus);
				}
			}
		});
	}// OnPlayerControllerParentalControlChanged

	@Override
	public void OnPlayerControllerEmergencyAlert(final String pAlert)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Pass EA events to UI thread
				if (mUICallback != null)
				{
					mUICallback.OnPlayerControllerEmergencyAlert(pAlert);
				}
			}
		});
	}// OnPlayerControllerEmergencyAlert
}// PlayerControllerCallbackHandler
