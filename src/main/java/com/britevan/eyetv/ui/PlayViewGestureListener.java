package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events of the play view into single and double taps for its listener.
 */
public class PlayViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
	public interface PlayViewGestureListenerInterface
	{
		void onSingleTap();

		void onDoubleTap();
	}

	protected final GestureDetector mDetector;
	protected final PlayViewGestureListenerInterface mListener;

	public PlayViewGestureListener(Context context, PlayViewGestureListenerInterface listener)
	{
		mListener = listener;
		mDetector = new GestureDetector(context, this);
		mDetector.setOnDoubleTapListener(this);
	}

	/**
	 * True when the event ended a tap that was reported.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// Confirmed only when no second tap follows, so a double tap never also toggles the controls.
		mListener.onSingleTap();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		mListener.onDoubleTap();
		return true;
	}
}
