/*
 * Renders a list row with a left and a right image button and an optional confirmation Button, and
 * turns touches on them into OnButtonClickListener callbacks. A Mode object sets each button's
 * visibility and the left button's image. getView inflates the row once and caches the three views
 * in a ViewHolder tag. On every bind it then applies the current Mode and the shared touch
 * handlers, and hands the row to the subclass's buildItemView. setMode must be called before the
 * first getView, because the Mode is read without a null check.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public abstract class ListItemWithButtons extends ListItem {
    /**
     * The right handler (false) fires on touch-down. The left and confirmation handlers (true)
     * swallow the down and fire on release. These three objects are reused for every bind, so a
     * listener set later also reaches rows already on screen.
     */
    protected final OnButtonTouchInternal mOnRightClick = new OnButtonTouchInternal(false);
    protected final OnButtonTouchInternal mOnLeftClick = new OnButtonTouchInternal(true);
    protected final OnButtonTouchInternal mOnConfirmationClick = new OnButtonTouchInternal(true);
    /**
     * View ids looked up in the inflated layout. The left and right ids must resolve to
     * ImageViews, while the confirmation id may be missing from the layout.
     */
    protected int mRightId;
    protected int mLeftId;
    protected int mConfirmationId;
    private Mode mCurrentMode;

    protected static class ViewHolder {
        public ImageView mLeftButton;
        public ImageView mRightButton;
        public Button mConfirmationButton;
    }

    /**
     * A plain value holder. The visibilities are View constants such as View.VISIBLE or View.GONE,
     * and the image id goes straight to setImageResource on the left button.
     */
    public static class Mode {
        private int mRightButtonVisibility;
        private int mLeftButtonVisibility;
        private int mConfirmationButtonVisibility;
        private int mLeftImageResourceId;

        public Mode(int rightButtonVisibility, int leftButtonVisibility, int confirmationButtonVisibility, int leftImageResourceId) {
            mRightButtonVisibility = rightButtonVisibility;
            mLeftButtonVisibility = leftButtonVisibility;
            mConfirmationButtonVisibility = confirmationButtonVisibility;
            mLeftImageResourceId = leftImageResourceId;
        }

        public int getRightButtonVisibility() {
            return mRightButtonVisibility;
        }

        public int getLeftButtonVisibility() {
            return mLeftButtonVisibility;
        }

        public int getConfirmationButtonVisibility() {
            return mConfirmationButtonVisibility;
        }

        public int getLeftImageResourceId() {
            return mLeftImageResourceId;
        }
    }

    private class OnButtonTouchInternal implements View.OnTouchListener {
        private OnButtonClickListener mOnButtonClickListener;
        private boolean mUpClick = false;

        public OnButtonTouchInternal(boolean click) {
            mUpClick = click;
        }

        public void setOnButtonClickListener(OnButtonClickListener listener) {
            mOnButtonClickListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With mUpClick true, ACTION_DOWN is consumed without a callback and the callback runs
            // on ACTION_UP. With it false, the callback runs on both ACTION_DOWN and ACTION_UP.
            // Other actions return false, and so does any event when no listener is set, apart
            // from the swallowed down.
            if (event == null)
                return false;
            else if (true == mUpClick && event.getAction() == MotionEvent.ACTION_DOWN)
                return true;
            else if ((event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction())
                    && mOnButtonClickListener != null) {
                mOnButtonClickListener.OnButtonClick(ListItemWithButtons.this, v);
                return true;
            }

            return false;
        }
    }

    public ListItemWithButtons(int layoutId, long itemId, int rightId, int leftId, int confirmationId) {
        super(layoutId, itemId, null, 0);
        mRightId = rightId;
        mLeftId = leftId;
        mConfirmationId = confirmationId;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only for a fresh row, since a recycled convertView
        // already carries its ViewHolder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);

            ViewHolder holder = new ViewHolder();
            holder.mRightButton = (ImageView) convertView.findViewById(mRightId);
            holder.mLeftButton = (ImageView) convertView.findViewById(mLeftId);
            holder.mConfirmationButton = (Button) convertView.findViewById(mConfirmationId);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            // The Mode settings and touch handlers are applied again on every bind, because a
            // recycled row may still hold another item's state.
            holder.mLeftButton.setImageResource(mCurrentMode.getLeftImageResourceId());
            holder.mRightButton.setOnTouchListener(mOnRightClick);
            holder.mLeftButton.setOnTouchListener(mOnLeftClick);
            if (holder.mConfirmationButton != null)
                holder.mConfirmationButton.setOnTouchListener(mOnConfirmationClick);

            // Set visibility for right button
            setButtonVisibility(holder.mRightButton, mCurrentMode.getRightButtonVisibility());
            // Set visibility for left button
            setButtonVisibility(holder.mLeftButton, mCurrentMode.getLeftButtonVisibility());
            // Set visibility for confirmation button
            if (holder.mConfirmationButton != null)
                setButtonVisibility(holder.mConfirmationButton, mCurrentMode.getConfirmationButtonVisibility());
        }

        // Runs after the buttons are set up, for both fresh and recycled rows, so the subclass
        // fills in the rest of the row last.
        buildItemView(convertView);
        return convertView;
    }

    private void setButtonVisibility(View button, int visibility) {
        // Writes the visibility only when it differs from the current one.
        if (button.getVisibility() != visibility)
            button.setVisibility(visibility);
    }

    public abstract void buildItemView(View convertView);

    /**
     * Listeners for button onClick
     */

    public void setOnRightClickListener(OnButtonClickListener listener) {
        mOnRightClick.setOnButtonClickListener(listener);
    }

    public void setOnLeftClickListener(OnButtonClickListener listener) {
        mOnLeftClick.setOnButtonClickListener(listener);
    }

    public void setOnConfirmationClickListener(OnButtonClickListener listener) {
        mOnConfirmationClick.setOnButtonClickListener(listener);
    }

    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }

    public Mode getMode() {
        return mCurrentMode;
    }
}
