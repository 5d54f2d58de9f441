/*
 * Shows a seek bar for choosing the timeshift buffer size, with OK and Cancel and a line of text
 * that PlayerUtils formats from the current position. The text is set once at construction and
 * again on every position change. getTimeshiftBufferSize reads the position for the caller to
 * store after OK.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ESSeekBar;
import com.britevan.eyetv.utils.PlayerUtils;

public class TimeshiftBufferPopup
extends BasePopup
{
	protected ESSeekBar	mSeekBar;
	protected TextView	mText;


	public TimeshiftBufferPopup(Activity activity, int timeshiftBufferSize)
	{
		super(activity);

		mDialogBuilder.setTitle(activity.getString(R.string.settings_timeshiftbuffer));

		View view = mLayoutInflater.inflate(R.layout.popup_timeshift_buffer, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		mSeekBar = (ESSeekBar)view.findViewById(R.id.timeshift_seekbar);
		mSeekBar.setMinimum(30719L);
		mSeekBar.setMaximum(2048000L);
		// The position is applied before the listener exists, so only the explicit setText below
		// fills in the initial text.
		mSeekBar.setPosition(timeshiftBufferSize);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{ }


			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{ }


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				mText.setText(PlayerUtils.getTimeShiftValuesText(mSeekBar.getPosition()));
			}
		});

		mText = (TextView)view.findViewById(R.id.timeshift_text);
		mText.setText(PlayerUtils.getTimeShiftValuesText(mSeekBar.getPosition()));
	}


	public int getTimeshiftBufferSize()
	{
		// The maximum of 2048000 fits in an int, so the cast keeps the value.
		return((int)mSeekBar.getPosition());
	}
}
