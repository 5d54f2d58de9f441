/*
 * Popup list row holding a volume seek bar. getView inflates it once and applies the stored
 * progress and listener, while updateProgress and isPressed work on the stored value and, once it
 * exists, the bar.
 */
package com.britevan.eyetv.ui.popups.playview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ESSeekBar;
import com.britevan.eyetv.ui.controls.ListItem;

public class PlayViewPopupItemVolumeBar extends ListItem {

    protected int mProgress = 0;
    protected SeekBar.OnSeekBarChangeListener mListener = null;

    protected ESSeekBar mSeekBar = null;
    protected View mRootView = null;

    public PlayViewPopupItemVolumeBar(int progress, SeekBar.OnSeekBarChangeListener listener) {
        super(R.layout.playview_popup_volume_trackbar, 0L, null, 0);
        mProgress = progress;
        mListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), parent, false);
            mSeekBar = (ESSeekBar)mRootView.findViewById(R.id.trackbar);
            // Progress is on a 0 to 1000 scale, so a caller passing 500 puts the thumb at the
            // midpoint.
            mSeekBar.setMax(1000);
            mSeekBar.setProgress(mProgress);
            mSeekBar.setOnSeekBarChangeListener(mListener);
        }
        return mRootView;
    }

    public void updateProgress(int progress) {
        // Stored first, so a value set before the row is inflated is still applied when getView
        // creates the bar.
        mProgress = progress;
        if (mSeekBar != null)
            mSeekBar.setProgress(mProgress);
    }

    public boolean isPressed() {
        if (mSeekBar != null)
            return mSeekBar.isPressed();
        // Before getView has run there is no bar, so the row reports not pressed.
        return false;
    }

}
