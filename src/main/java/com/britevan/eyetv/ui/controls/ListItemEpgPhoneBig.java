/*
 * Extends the short guide row by reusing its getView to fill time, title and colour bar, then
 * setting the description on the same view.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Guide row of a longer event: the small row plus a description line.
 */
public class ListItemEpgPhoneBig extends ListItemEpgPhoneSmall {

    protected final String mDescription;

    public ListItemEpgPhoneBig(String time, String title, String description, int colorResId) {
        this(R.layout.listitem_epg_phone_big, time, title, description, colorResId);
    }

    /**
     * Lets a subclass use another layout, which must contain the time, title, category_color and
     * description views that the two getView methods look up.
     */
    protected ListItemEpgPhoneBig(int layoutId, String time, String title, String description, int colorResId) {
        super(layoutId, time, title, colorResId);
        mDescription = description;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = super.getView(inflater, convertView, parent);
        ((TextView) view.findViewById(R.id.description)).setText(mDescription);
        return view;
    }
}
