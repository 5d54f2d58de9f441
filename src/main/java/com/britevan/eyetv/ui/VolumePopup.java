package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.britevan.eyetv.R;

/**
 * Bubble under the volume button holding the volume bar R.id.volbar; the caller drives the bar.
 */
public class VolumePopup extends PopupBubble
{
	public VolumePopup(Context context, View anchor, PopupWindow.OnDismissListener onDismiss, View.OnKeyListener onKeyListener)
	{
		super(context, anchor, R.layout.contents_popup_volume, onDismiss, onKeyListener, Gravity.BOTTOM);
	}
}
