/*
 * A press that starts while the first row is visible records its y. A release that has moved down
 * more than the header's height then fires the listener and shows the refreshing text. The busy
 * flag blocks further pulls until onRefreshComplete clears it and sets the header text by outcome.
 */
package com.evmero.netstream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * A list whose first row is a header: pulling the list down past it asks for a refresh.
 */
public class RefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	/**
	 * -1 means no pull is being tracked, either because the press began below the top or because
	 * none is in progress.
	 */
	private float mDownY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setText(R.string.pull_to_refresh);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(pad, pad, pad, pad);
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete(boolean success) {
		mRefreshing = false;
		mHeader.setText(success ? R.string.pull_to_refresh : R.string.refresh_failed);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With a 48 px header, a press at y=100 and a release at y=160 move 60 px, which is
			// more than 48, so a refresh fires; a release at y=140 does not.
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && !mRefreshing && ev.getY() - mDownY > mHeader.getHeight() && mOnRefreshListener != null) {
				mRefreshing = true;
				mHeader.setText(R.string.refreshing);
				mOnRefreshListener.onRefresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		// Every event still goes to ListView, so scrolling and row clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
