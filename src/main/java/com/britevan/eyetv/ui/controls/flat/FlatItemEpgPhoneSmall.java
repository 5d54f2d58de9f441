package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItemEpgPhoneSmall;

/**
 * Flat guide row of a short event: the row of ListItemEpgPhoneSmall, its bar in a colour value.
 */
public class FlatItemEpgPhoneSmall extends ListItemEpgPhoneSmall {

    protected final int mColor;

    public FlatItemEpgPhoneSmall(String time, String title, int color) {
        super(R.layout.listitem_epg_phone_small_flat, time, title, 0);
        mColor = color;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = super.getView(inflater, convertView, parent);
        view.findViewById(R.id.category_color).setBackgroundColor(mColor);
        return view;
    }
}
