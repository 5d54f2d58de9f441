package com.britevan.eyetv.ui;

import android.view.View;

/**
 * Long press with release, reported by LongPressButton: OnLongClick when the long press fires,
 * OnLongClickReleased when the finger leaves the button afterwards.
 */
public interface OnLongClickHandler
{
	void OnLongClick(View v);

	void OnLongClickReleased(View v);
}
