package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.List;

/**
 * Bubble made of sections, each a caption over a list of rows; the play view puts audio,
 * subtitles, sub-channels and teletext in it.
 */
public class SettingsPopup extends PopupBubble
{
	public SettingsPopup(Context context, View anchor, PopupWindow.OnDismissListener onDismiss, View.OnKeyListener onKeyListener)
	{
		super(context, anchor, R.layout.contents_popup_settings, onDismiss, onKeyListener, Gravity.BOTTOM);
	}

	public SettingsPopup(Context context, View anchor, PopupWindow.OnDismissListener onDismiss)
	{
		super(context, anchor, R.layout.contents_popup_settings, onDismiss, Gravity.BOTTOM);
	}

	/**
	 * Adds one section at the end. titleRes 0 adds no caption. An empty list adds nothing unless
	 * keepEmpty is set.
	 */
	public void addSectionSetting(int titleRes, List<? extends ListItem> items, StdList.OnClickListener listener,
			boolean addDivider, boolean keepEmpty)
	{
		if ((items == null || items.isEmpty()) && !keepEmpty)
			return;

		View section = mInflater.inflate(R.layout.popup_settings_section, (ViewGroup) mContents, false);
		TextView caption = (TextView) section.findViewById(R.id.caption);
		if (titleRes != 0)
			caption.setText(titleRes);
		else
			caption.setVisibility(View.GONE);
		section.findViewById(R.id.divider).setVisibility(addDivider ? View.VISIBLE : View.GONE);

		if (items != null) {
			StdList list = new StdList(mContext, new SubviewLookup(section), R.id.stdlist, listener, mKeyListener);
			list.setupStdList(items, ListViewUtils.updateViewTypes(items), 1);
			// The popup wraps its content, so the list is as tall as its rows.
			ListViewUtils.setListViewHeightBasedOnChildren((ListView) section.findViewById(R.id.stdlist), false);
		}
		addView(section);
	}
}
