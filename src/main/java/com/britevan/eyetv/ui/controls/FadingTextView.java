package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * A TextView that shows a list of texts one after another, each fading out before the next one
 * appears. The autoscan screens feed it the names of the channels found so far.
 */
public class FadingTextView extends TextView {
    private static final int ITEM_DURATION_MS = 1200;

    private String[] mItems = new String[0];
    private int mNextIndex = 0;
    private boolean mAnimating = false;

    private final Runnable mShowNextItem = new Runnable() {
        @Override
        public void run() {
            showNextItem();
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts cycling through the text items from the first one.
     */
    public void startAnimation() {
        stopAnimation();
        mAnimating = true;
        mNextIndex = 0;
        showNextItem();
    }

    /**
     * Stops cycling. The text shown last stays, fully visible.
     */
    public void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mShowNextItem);
        clearAnimation();
    }

    /**
     * Replaces the texts to cycle through. While not animating, the last of them is shown.
     */
    public void setTextItems(String[] items) {
        mItems = (null != items) ? items : new String[0];
        mNextIndex = 0;
        if (!mAnimating) {
            setText((mItems.length > 0) ? mItems[mItems.length - 1] : "");
        }
    }

    private void showNextItem() {
        if (!mAnimating) {
            return;
        }

        if (mItems.length > 0) {
            if (mNextIndex >= mItems.length) {
                mNextIndex = 0;
            }
            setText(mItems[mNextIndex]);
            mNextIndex++;

            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(ITEM_DURATION_MS);
            startAnimation(fadeOut);
        }
        postDelayed(mShowNextItem, ITEM_DURATION_MS);
    }
}
