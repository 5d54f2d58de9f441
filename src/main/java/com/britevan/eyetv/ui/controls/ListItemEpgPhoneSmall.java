/*
 * Shows one guide event as time, title and a colour bar. getView fills a new or recycled row and
 * takes the bar's background either from a resource or from a plain colour value.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Guide row of a short event: start time and title, with the category colour as a bar.
 */
public class ListItemEpgPhoneSmall extends ListItem {

    protected final String mTime;
    protected final String mTitle;
    protected final int mColorResId;
    protected int mColor = 0; // the bar's colour value when no colour resource is given

    public ListItemEpgPhoneSmall(String time, String title, int colorResId) {
        this(R.layout.listitem_epg_phone_small, time, title, colorResId);
    }

    protected ListItemEpgPhoneSmall(int layoutId, String time, String title, int colorResId) {
        // The row has id 0 and no caption of its own; getCaption returns the title instead, so the
        // search filter matches event titles.
        super(layoutId, 0L, null, 0);
        mTime = time;
        mTitle = title;
        mColorResId = colorResId;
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
        View bar = view.findViewById(R.id.category_color);
        // Both branches set the background, so a recycled row never keeps the previous event's
        // bar.
        if (mColorResId != 0)
            bar.setBackgroundResource(mColorResId);
        else
            bar.setBackgroundColor(mColor);
        return view;
    }
}
