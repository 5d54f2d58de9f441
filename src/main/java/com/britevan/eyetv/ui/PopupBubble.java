/*
 * Shows the caller's layout inside a bubble popup whose LayerDrawable background has triangle
 * layers pointing at the anchor. Before each show, the triangle's horizontal inset is computed
 * from where the anchor's center sits in the visible window frame. Gravity decides which triangle
 * layer is drawn. Key events on the content are relayed to an optional listener. The child helpers
 * act on the content only when it is a ViewGroup.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.ListViewUtils;

public class PopupBubble extends PopupView implements View.OnKeyListener {

	protected final View mContents;
	protected final LayerDrawable mDrawable;
	protected View.OnKeyListener mKeyListener;

	public PopupBubble(Context context, View anchor, int contentViewRes,
			PopupWindow.OnDismissListener listener, int gravity) {
		this(context, anchor, contentViewRes, listener, null, gravity);
	}

	public PopupBubble(Context context, View anchor, int contentViewRes,
			PopupWindow.OnDismissListener listener, View.OnKeyListener keyListener, int gravity) {

		super(context, anchor, listener, gravity);
		// The bubble layout has to be set before the background is read; the cast and the layer
		// indexes 1 and 2 assume its background is a LayerDrawable with at least three layers.
		setContentView(R.layout.popup_bubble);

		// Popup content custom background
		mDrawable = (LayerDrawable) getContentView().getBackground();

		mContents = createView(contentViewRes);
		this.mGravity = gravity;
		((ViewGroup)getContentView()).addView(mContents);
		
		// Key events on the content come here and are passed on to the optional listener.
		mContents.setOnKeyListener(this);
		mKeyListener = keyListener;
	}

	@Override
	public void show(final int xOffset, final int yOffset) {
		int x = calcTrianglePosition();
		
		// The triangle is moved before the window is shown, so it is drawn in its final place.
		moveTriangle(x);
		super.show(xOffset, yOffset);
	}
	
	private void moveTriangle(int triangleOffset) {

		// Show first triangle layer if gravity is NOT TOP.
		mDrawable.getDrawable(1).setAlpha(mGravity != Gravity.TOP && mShowTriangle ? 255 : 0);

		// Show second triangle layer if gravity is NOT BOTTOM.
		mDrawable.getDrawable(2).setAlpha(mGravity != Gravity.BOTTOM && mShowTriangle ? 255 : 0);

		// Both triangle layers get the same left inset, so whichever is visible sits at the same
		// horizontal offset.
		mDrawable.setLayerInset(1, triangleOffset, 0, 0, 0);
		mDrawable.setLayerInset(2, triangleOffset, 0, 0, 0);
		
	}
	
	/**
	 * Returns twice the amount the popup would overflow the frame: with a popup 400 wide and the
	 * anchor centered at 100, it returns -(200-100)*2 = -200. With a frame 1080 wide and the
	 * center at 1000, it returns (1000-880)*2 = 240; otherwise it returns 0.
	 */
	private int calcTrianglePosition() {
		Rect anchorRect = new Rect();
		mAnchor.getGlobalVisibleRect(anchorRect);
		
		Rect r = new Rect();
		mContents.getWindowVisibleDisplayFrame(r);
		
		int popupWith = getWidthPopup();
		int anchorXCenter = anchorRect.left + anchorRect.width() / 2;
		int rightPosition = r.width() - (anchorRect.left + anchorRect.width()/2);
		
		if (anchorXCenter - popupWith/2 < 0) {
			return -(popupWith/2 - anchorXCenter) * 2;
		} else if (rightPosition - popupWith/2 < 0) {
			int xOffset = (int) (anchorRect.left + anchorRect.width()/2 - (r.width() - popupWith/2));
			return xOffset * 2;
		}
		return 0;
	}

	protected boolean isViewGroup() {
		return mContents instanceof ViewGroup ? true : false;
	}

	protected View createView(int contentViewRes) {
		return ListViewUtils.updateOverScrollMode(mInflater.inflate(contentViewRes,
				(ViewGroup) getContentView(), false));
	}

	protected void addView(View v) {
		if (isViewGroup()) {
			((ViewGroup) mContents).addView(v);
		}
	}
	
	protected void removeView(View v) {
		if (isViewGroup()) {
			((ViewGroup) mContents).removeView(v);
		}
	}
	
	protected void removeAllViews() {
		if (isViewGroup()) {
			((ViewGroup) mContents).removeAllViews();
		}
	}

	protected int getChildCount() {
		// A content view that is not a ViewGroup counts as one child.
		return isViewGroup() ? ((ViewGroup) mContents).getChildCount() : 1;
	}
	
	protected View findViewWithTag(int tag) {
		return isViewGroup() ? ((ViewGroup) mContents).findViewWithTag(tag) : null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(null != mKeyListener){
			mKeyListener.onKey(v, keyCode, event);
		}
		// Always returns false, whatever the listener returns, so the key still goes through
		// normal dispatch.
		return false;
	}

}
