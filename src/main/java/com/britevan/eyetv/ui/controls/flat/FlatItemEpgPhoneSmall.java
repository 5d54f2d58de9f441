package com.britevan.eyetv.ui.controls.flat;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItemEpgPhoneSmall;

/**
 * Flat guide row of a short event: the row of ListItemEpgPhoneSmall, its bar in a colour value.
 */
public class FlatItemEpgPhoneSmall extends ListItemEpgPhoneSmall {

    public FlatItemEpgPhoneSmall(String time, String title, int color) {
        super(R.layout.listitem_epg_phone_small_flat, time, title, 0);
        mColor = color;
    }
}
