/*
 * Builds a popup list row of zoom buttons for the video scaling choices passed in, and marks the
 * one matching the current zoom type as checked. getView inflates the layout once and walks the
 * zoom type array. It maps each known zoom value to a fixed button id and hands that button to
 * setupButton, which shows it, tags it with its zoom value and attaches the shared click listener.
 */
package com.britevan.eyetv.ui.popups.playview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.swig.CTSPlayerZoomType;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ZoomImageButton;

public class PlayViewPopupItemVideoScaling extends ListItem {

    protected int[] mZoomTypes = null;
    protected int mZoomType = 0;

    protected View mRootView = null;

    protected View.OnClickListener mOnClickListener = null;

    public PlayViewPopupItemVideoScaling(int[] zoomTypes, int zoomType, View.OnClickListener listener) {
        super(R.layout.playview_popup_video_scaling, 0L, null, 0);
        mZoomTypes = zoomTypes;
        mZoomType = zoomType;
        mOnClickListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The row is inflated and wired only on the first call. Later calls return the same view
        // and ignore convertView, so the buttons keep the zoom types and current value they were
        // given then.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), parent, false);

            // A null array gives zero iterations, so no button is set up. Values matching none of
            // the five known types are skipped, and a duplicate value just sets up the same button
            // again.
            final int size = mZoomTypes != null ? mZoomTypes.length : 0;
            for (int i=0; i < size; ++i) {
                if (mZoomTypes[i] == CTSPlayerZoomType.kZoomTypeBlackBars.swigValue())
                    setupButton(mZoomTypes[i], R.id.zoom_black_bars );
                else if (mZoomTypes[i] == CTSPlayerZoomType.kZoomTypeNoBlackBars.swigValue())
                    setupButton(mZoomTypes[i], R.id.zoom_no_bars );
                else if (mZoomTypes[i] == CTSPlayerZoomType.kZoomType1x.swigValue())
                    setupButton(mZoomTypes[i], R.id.zoom_x1 );
                else if (mZoomTypes[i] == CTSPlayerZoomType.kZoomType15x.swigValue())
                    setupButton(mZoomTypes[i], R.id.zoom_x15 );
                else if (mZoomTypes[i] == CTSPlayerZoomType.kZoomType2x.swigValue())
                    setupButton(mZoomTypes[i], R.id.zoom_x2 );
            }
        }
        return mRootView;
    }

    protected void setupButton(int zoomType, int resId) {
        final ZoomImageButton button = (ZoomImageButton)mRootView.findViewById(resId);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            // The zoom value is stored as the view tag so the one shared listener can tell which
            // button was clicked.
            button.setTag(Integer.valueOf(zoomType));
            button.setOnClickListener(mOnClickListener);
            // Only the button matching the current zoom type is checked; nothing here ever
            // unchecks a button.
            if (zoomType == mZoomType)
                button.setChecked(true);
        }
    }

}
