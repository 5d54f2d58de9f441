/*
 * Keeps a checked flag and reports it as android:state_checked in the drawable state, so a
 * state-list drawable can draw the chosen zoom type differently. setChecked and toggle refresh the
 * drawable state only when the flag changes.
 */
package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Image button of one zoom type; the chosen type is shown checked (android:state_checked).
 */
public class ZoomImageButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    protected boolean mChecked = false;

    public ZoomImageButton(Context context, AttributeSet attrs) {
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
        // One extra slot is requested for the checked state that mergeDrawableStates may add.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
            mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
