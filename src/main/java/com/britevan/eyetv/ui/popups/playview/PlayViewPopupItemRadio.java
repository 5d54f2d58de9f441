/*
 * Shows one radio choice whose checked state is fixed at construction. The view is inflated and
 * filled on the first getView, and that same view is returned on every later call, whatever
 * convertView holds.
 */
package com.britevan.eyetv.ui.popups.playview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * One choice of a group (audio track, subtitles, sub-channel); the id names the group, the extra
 * object the choice.
 */
public class PlayViewPopupItemRadio extends ListItem {

    /**
     * Final, so the checked state this row shows can change only by building a new item.
     */
    protected final boolean mChecked;
    protected View mRootView = null;

    public PlayViewPopupItemRadio(int id, String caption, boolean checked) {
        super(R.layout.playview_popup_radio, id, caption, 0);
        mChecked = checked;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), parent, false);
            RadioButton radio = (RadioButton) mRootView.findViewById(R.id.radio);
            radio.setText(mCaption);
            radio.setChecked(mChecked);
        }
        return mRootView;
    }

}
