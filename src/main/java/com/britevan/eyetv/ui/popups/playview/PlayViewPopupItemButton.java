/*
 * Inflates its layout on the first getView and keeps that view for the item's lifetime.
 * convertView is ignored, and every later call returns the same view with the caption set at
 * inflation.
 */
package com.britevan.eyetv.ui.popups.playview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * A row that starts an action (teletext) in the play view menu popup.
 */
public class PlayViewPopupItemButton extends ListItem {

    protected View mRootView = null;

    public PlayViewPopupItemButton(int id, String caption) {
        super(R.layout.playview_popup_button, id, caption, 0);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), parent, false);
            ((TextView) mRootView.findViewById(R.id.caption)).setText(mCaption);
        }
        return mRootView;
    }

}
