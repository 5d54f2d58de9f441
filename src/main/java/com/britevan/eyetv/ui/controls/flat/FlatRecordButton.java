package com.britevan.eyetv.ui.controls.flat;

import android.content.Context;
import android.util.AttributeSet;

import com.britevan.eyetv.ui.controls.ZoomImageButton;

/**
 * Record button of the flat bottom bar; checked (android:state_checked) while a recording runs,
 * as a zoom button is while its type is chosen.
 */
public class FlatRecordButton extends ZoomImageButton {

    public FlatRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
