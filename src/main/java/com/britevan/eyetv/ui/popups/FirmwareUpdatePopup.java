/*
 * Shows a firmware update dialog with an optional message, a progress bar and a percent label, and
 * no buttons of its own. Callers can push progress through setProgress, or set a countdown with
 * setWaitTimer. setWaitTimer must be called before show(), because show() is what starts the
 * timer. When the countdown ends, the dialog closes itself.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;

public class FirmwareUpdatePopup
extends BasePopup
{
	protected int		mWaitTime;
	protected Timer		mWaitTimer	= null;
	
	protected TextView	mMessage;
	protected TextView	mPercent;
	protected ProgressBar	mProgress;


	public FirmwareUpdatePopup(Activity activity, String title, String message)
	{
		super(activity);

		View view = mLayoutInflater.inflate(R.layout.popup_firmware_update, null);
		mDialogBuilder.setView(view);

		if (title != null) { mDialogBuilder.setTitle(title); }

		mMessage = (TextView)view.findViewById(R.id.message);
		if (message != null) { mMessage.setText(message); }
		mMessage.setVisibility((message != null) ? View.VISIBLE : View.GONE);
		
		mProgress = (ProgressBar)view.findViewById(R.id.progress);
		mPercent = (TextView)view.findViewById(R.id.percent);
		
		setProgress(0);
	}


	public void setProgress(int progress)
	{
		if (mPercent != null)
		{
			mPercent.setText(String.format("%d%%", progress));
		}

		if (mProgress != null)
		{
			mProgress.setProgress(progress);
		}
	}

	
	/**
	 * With zero or negative seconds no timer is created, so the popup stays open until it is
	 * dismissed.
	 */
	public void setWaitTimer(final int seconds, final boolean progress)
	{
		if (seconds > 0)
		{
			mWaitTime = seconds;
			mWaitTimer = new Timer(new Timer.TimerCallback()
			{
				@Override
				public boolean OnTimer(Timer timerInstance)
				{
					if (timerInstance == mWaitTimer)
					{
						if (true == progress)
						{
							// With seconds 10, the first tick sees mWaitTime 10 and shows 0%. With
							// mWaitTime 5 it shows 50%, and with mWaitTime 0 it shows 100% just
							// before dismissing.
							setProgress(100-(mWaitTime*100/seconds));
						}

						if (mWaitTime == 0)
						{
							dismiss();
							mWaitTimer.stopTimer();
						}

						mWaitTime--;
					}

					return(true);
				}
			}
			, 1000/*interval*/);
		}
	}

	
	@Override
	public void dismiss()
	{
		super.dismiss();

		if (mWaitTimer != null)
		{
			mWaitTimer.stopTimer();
		}
	}


	@Override
	public void show()
	{
		if (mWaitTimer != null)
		{
			mWaitTimer.startTimer();
		}
		
		super.show();
	}
}
