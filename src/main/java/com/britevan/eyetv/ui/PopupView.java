package com.britevan.eyetv.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window anchored on a view: below it for Gravity.BOTTOM, above it otherwise. Closing it,
 * by dismiss() or by a touch outside, reports to the OnDismissListener.
 */
public class PopupView
{
	protected Context mContext;
	protected View mAnchor;
	protected LayoutInflater mInflater;
	protected int mGravity;
	protected boolean mShowTriangle;

	protected final PopupWindow mWindow;

	public PopupView(Context context, View anchor, PopupWindow.OnDismissListener listener, int gravity)
	{
		mContext = context;
		mAnchor = anchor;
		mGravity = gravity;
		// The triangle points at the anchor, so there is none without one.
		mShowTriangle = (anchor != null);
		mInflater = LayoutInflater.from(context);

		mWindow = new PopupWindow(context);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(listener);
	}

	public void setContentView(int layoutRes)
	{
		mWindow.setContentView(mInflater.inflate(layoutRes, null));
	}

	public View getContentView()
	{
		return mWindow.getContentView();
	}

	/**
	 * The width the content asks for when measured without limits.
	 */
	public int getWidthPopup()
	{
		View content = getContentView();
		if (content == null)
			return 0;
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return content.getMeasuredWidth();
	}

	public void show(int xOffset, int yOffset)
	{
		if (mAnchor == null || mWindow.isShowing())
			return;
		// Centred on the anchor, then moved by the offsets.
		int x = (mAnchor.getWidth() - getWidthPopup()) / 2 + xOffset;
		if (mGravity == Gravity.TOP) {
			int height = getContentView().getMeasuredHeight();
			mWindow.showAsDropDown(mAnchor, x, -(mAnchor.getHeight() + height) + yOffset);
		} else {
			mWindow.showAsDropDown(mAnchor, x, yOffset);
		}
	}

	public void dismiss()
	{
		mWindow.dismiss();
	}
}
