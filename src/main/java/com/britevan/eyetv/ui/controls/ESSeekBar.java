package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar over a long range (90 kHz ticks, bytes). The position maps linearly onto the bar's
 * progress 0..getMax(); reversed, the progress counts from the maximum instead, so a live stream
 * shows how far playback is behind.
 */
public class ESSeekBar extends SeekBar {

    protected long mMinimum = 0;
    protected long mMaximum = 1;
    protected boolean mReversed = false;

    public ESSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinimum(long minimum) {
        mMinimum = minimum;
    }

    public void setMaximum(long maximum) {
        mMaximum = maximum;
    }

    public void setReversed(boolean reversed) {
        mReversed = reversed;
    }

    public void setPosition(long position) {
        long range = mMaximum - mMinimum;
        long clamped = Math.max(mMinimum, Math.min(mMaximum, position));
        int progress = range > 0 ? (int) (((clamped - mMinimum) * getMax() + range / 2) / range) : 0;
        setProgress(mReversed ? getMax() - progress : progress);
    }

    /**
     * Computed from the current progress, so it already follows a drag inside onProgressChanged.
     */
    public long getPosition() {
        int max = getMax();
        if (max <= 0)
            return mMinimum;
        int progress = mReversed ? max - getProgress() : getProgress();
        return mMinimum + (mMaximum - mMinimum) * progress / max;
    }
}
