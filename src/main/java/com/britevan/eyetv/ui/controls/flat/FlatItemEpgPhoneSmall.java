package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * Flat guide row of a short event: start time and title, with the category colour as a bar.
 */
public class FlatItemEpgPhoneSmall extends ListItem {

	protected final String mTime;
	protected final String mTitle;
	protected final int mColor;

	public FlatItemEpgPhoneSmall(String time, String title, int color) {
		this(R.layout.listitem_epg_phone_small_flat, time, title, color);
	}

	protected FlatItemEpgPhoneSmall(int layoutId, String time, String title, int color) {
		super(layoutId, 0L, null, 0);
		mTime = time;
		mTitle = title;
		mColor = color;
	}

	@Override
	public String getCaption() {
		return mTitle;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(getLayoutId(), parent, false);
		((TextView) view.findViewById(R.id.time)).setText(mTime);
		((TextView) view.findViewById(R.id.title)).setText(mTitle);
		view.findViewById(R.id.category_color).setBackgroundColor(mColor);
		return view;
	}
}
