package com.britevan.eyetv;

import android.app.Activity;

/**
 * The app's manager of the Dyle DRM / audience-measurement service. The Dyle SDK it would drive is
 * not available, so it keeps only its running state and the registration-panel flag the app uses;
 * it shows no panel, so it never takes over a resume. Used only when Feature.Dyle.Drm is set.
 */
public class DyleManager
{
	private static final String TAG = "DyleManager";

	public static class AmRegistration
	{
		public boolean registrationPanelWasShown = false;
	}

	public AmRegistration mAmRegistration = new AmRegistration();

	private boolean mRunning = true;

	public void stop()
	{
		mRunning = false;
		Log.i(TAG, "stopped");
	}

	public void restart()
	{
		mRunning = true;
		Log.i(TAG, "restarted");
	}

	/**
	 * @return true when the service took over this resume (it showed its own screen).
	 */
	public boolean onUiResumed(Activity activity)
	{
		if (!mRunning)
		{
			restart();
		}
		return false;
	}
}
