/*
 * Image button that reports both the start of a long press and its later release to an
 * OnLongClickHandler. onLongClick marks the button pressed; the next UP or CANCEL touch event then
 * calls OnLongClickReleased once and clears the flag, while normal touch handling still runs.
 * setLongClickHandler must be called to enable long clicks at all.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class LongPressButton extends ImageButton implements View.OnLongClickListener
{
    protected OnLongClickHandler            mLongClickHandler  = null;
    /**
     * Set only by onLongClick, so a release is reported only after a long press.
     */
    protected boolean                       mPressed            = false;

    public LongPressButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LongPressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LongPressButton(Context context)
    {
        super(context);
    }

    public void
    setLongClickHandler(OnLongClickHandler handler)
    {
        mLongClickHandler = handler;
        setLongClickable(true);
        super.setOnLongClickListener(this);
    }
    
    @Override
    public boolean
    onTouchEvent (MotionEvent event)
    {
        // CANCEL counts as a release too, so the handler hears the end of the press when the touch
        // is taken away.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) ||
            (event.getAction() == MotionEvent.ACTION_UP))
        {
            if (mPressed && (mLongClickHandler != null))
            {
                mLongClickHandler.OnLongClickReleased(this);
            }
            mPressed = false;
        }

        return super.onTouchEvent (event);
    }

    @Override
    public boolean
    onLongClick(View v)
    {
        if (mLongClickHandler != null)
        {
            mLongClickHandler.OnLongClick(this);
        }
        mPressed = true;
        // Returning true consumes the long press, so no ordinary click follows on release.
        return true;
    }
}
