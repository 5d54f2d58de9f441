package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Flat guide row of a longer event: the small row plus a description, which gets more lines
 * for an event longer than one hour.
 */
public class FlatItemEpgPhoneBig extends FlatItemEpgPhoneSmall {

	protected final String mDescription;

	public FlatItemEpgPhoneBig(String time, String title, String description, int color, boolean longerThanOneHour) {
		super(longerThanOneHour ? R.layout.listitem_epg_phone_bigger_flat : R.layout.listitem_epg_phone_big_flat, time, title, color);
		mDescription = description;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		View view = super.getView(inflater, convertView, parent);
		((TextView) view.findViewById(R.id.description)).setText(mDescription);
		return view;
	}
}
