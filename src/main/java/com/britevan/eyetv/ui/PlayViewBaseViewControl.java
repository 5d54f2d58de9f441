/*
 * Base class for a panel in the play view. It wraps one content view, shows and hides it, and
 * redraws it through updateUi using the activity's current device. A one-second timer, once
 * started, calls updateUi on each tick while the panel is visible. Subclasses override updateUi,
 * which is empty here. The helpers treat a null content view as a panel that is always hidden.
 */
package com.britevan.eyetv.ui;

import android.view.MotionEvent;
import android.view.View;

import com.britevan.eyetv.Timer;
import com.britevan.eyetv.devices.base.EyeTVDevice;

public class PlayViewBaseViewControl
	implements Timer.TimerCallback
{
	//=======================================================================

    private Timer mTimer = new Timer(this, 1000);

	/**
	 * Supplies the device for every redraw.
	 */
	protected       PlayViewActivity mActivity;
	/**
	 * May be null. Each helper checks it before use.
	 */
	protected final View             mContent;

	//=======================================================================

	public PlayViewBaseViewControl(PlayViewActivity activity, View content)
	{
		mActivity   = activity;
		mContent    = content;
	}

	//=======================================================================

	public void show()
	{
		// The content is redrawn before it becomes visible, so it appears already filled.
		updateUi(mActivity.getCurrentDevice());

		if (mContent != null)
			mContent.setVisibility(View.VISIBLE);
	}

	//=======================================================================

	public void hide()
	{
		if (mContent != null)
			mContent.setVisibility(View.GONE);
	}

	public boolean isVisible()
	{
		if (mContent != null)
			return mContent.getVisibility() == View.VISIBLE ? true : false;
		else
			return false;
	}

	//=======================================================================

	protected View findViewById(int id)
	{
		return (mContent != null) ? mContent.findViewById(id) : null;
	}

	//=======================================================================

	protected String getString(int id)
	{
		// Returns an empty string rather than null when there is no content view.
		return (mContent != null) ? mContent.getResources().getString(id) : "";
	}

	//=======================================================================

	public boolean isTouchEventInWindow(MotionEvent event)
	{
		// nothing todo here, if the window is not visible
		if (isVisible() == false)
			return false;

		int[] windowPos = new int[2];
		// isVisible returned true, so mContent is non-null here.
		mContent.getLocationOnScreen(windowPos);

		int windowPosX = windowPos[0];
		int windowPosY = windowPos[1];

		int windowSizeX = mContent.getWidth();
		int windowSizeY = mContent.getHeight();

		float currentPosX = event.getX();
		float currentPosY = event.getY();

		// Bounds are inclusive on all four edges. For example, a panel 200 wide at x=100 accepts x
		// values from 100 to 300.
		boolean bIsInWindow = (currentPosX >= windowPosX) && (currentPosX <= (windowPosX + windowSizeX)) &&
					   (currentPosY >= windowPosY) && (currentPosY <= (windowPosY + windowSizeY));

		return bIsInWindow;
	}

	//=======================================================================

	@Override
	public boolean OnTimer(Timer timer)
	{
	    // Returns true for its own timer, even while hidden, and false for any other timer.
	    if(mTimer == timer)
		{
			if (true == isVisible())
				updateUi(mActivity.getCurrentDevice());

			return true;
		}
		else
			return false;
	}

	//=======================================================================

    public void startUiUpdateTimer()
    {
	    // show does not call this. Ticks depend on the owner starting the timer and pairing it
	    // with stopUiUpdateTimer.
	    mTimer.startTimer();
    }

    //=======================================================================

    public void stopUiUpdateTimer()
    {
	    mTimer.stopTimer();
    }

	//=======================================================================

	public void updateUi(EyeTVDevice device)
	{
	}

	//=======================================================================


}
