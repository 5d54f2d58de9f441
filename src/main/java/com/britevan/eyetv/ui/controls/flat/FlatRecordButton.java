package com.britevan.eyetv.ui.controls.flat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Record button of the flat bottom bar; checked (android:state_checked) while a recording runs.
 */
public class FlatRecordButton extends ImageButton implements Checkable {

	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	protected boolean mChecked = false;

	public FlatRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(state, CHECKED_STATE);
		return state;
	}
}
