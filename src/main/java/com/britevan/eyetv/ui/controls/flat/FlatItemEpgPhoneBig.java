package com.britevan.eyetv.ui.controls.flat;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItemEpgPhoneBig;

/**
 * Flat guide row of a longer event: the row of ListItemEpgPhoneBig, its bar in a colour value and
 * its description given more lines for an event longer than one hour.
 */
public class FlatItemEpgPhoneBig extends ListItemEpgPhoneBig {

    public FlatItemEpgPhoneBig(String time, String title, String description, int color, boolean longerThanOneHour) {
        super(longerThanOneHour ? R.layout.listitem_epg_phone_bigger_flat : R.layout.listitem_epg_phone_big_flat, time, title, description, 0);
        mColor = color;
    }
}
