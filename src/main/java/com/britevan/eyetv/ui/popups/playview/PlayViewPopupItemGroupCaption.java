/*
 * Builds a header row that is disabled at construction and has id 0. Its view is inflated and
 * captioned on the first getView only, convertView is ignored, and every later call returns that
 * same view.
 */
package com.britevan.eyetv.ui.popups.playview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * Header row of a group in the play view popups; it cannot be chosen.
 */
public class PlayViewPopupItemGroupCaption extends ListItem {

    protected View mRootView = null;

    public PlayViewPopupItemGroupCaption(String caption) {
        super(R.layout.playview_popup_group_caption, 0L, caption, 0);
        setEnabled(false);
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
