/*
 * Shows a StdList inside a popup bubble anchored to a view, using a layout that contains the
 * stdlist list. Constructors without a gravity anchor it at the bottom. setupList builds a new
 * StdList over the popup's contents, passing the popup's key listener through, and the selection
 * helpers forward to that list and do nothing before setupList has been called.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

import java.util.List;

public class StdListPopup extends PopupBubble
{
    private StdList mList;

    public StdListPopup(Context context, View anchor) {
        this(context, anchor, null);
    }

    public StdListPopup(Context context, View anchor, PopupWindow.OnDismissListener listener) {
        super(context, anchor, R.layout.contents_popup_stdlist, listener, Gravity.BOTTOM);
    }

    public StdListPopup(Context context, View anchor, PopupWindow.OnDismissListener listener,
            View.OnKeyListener keyListener) {
        super(context, anchor, R.layout.contents_popup_stdlist, listener, keyListener, Gravity.BOTTOM);
    }

    public StdListPopup(Context context, View anchor, PopupWindow.OnDismissListener listener, int gravity) {
        super(context, anchor, R.layout.contents_popup_stdlist, listener, gravity);
    }

    public StdListPopup(Context context, View anchor, PopupWindow.OnDismissListener listener,
            View.OnKeyListener keyListener, int gravity) {
        super(context, anchor, R.layout.contents_popup_stdlist, listener, keyListener, gravity);
    }

    /**
     * Each call replaces the previous StdList; the list uses one view type. mContents and
     * mKeyListener come from PopupBubble.
     */
    public void setupList(ListItem[] data, StdList.OnClickListener clickListener, int choiceMode) {
        SubviewLookup lookup = new SubviewLookup(mContents);
        mList = new StdList(mContext, lookup, R.id.stdlist, clickListener, mKeyListener);
        mList.setupStdList(data, 1, choiceMode);
    }

    public void setupList(List<? extends ListItem> data, StdList.OnClickListener clickListener, int choiceMode) {
        SubviewLookup lookup = new SubviewLookup(mContents);
        mList = new StdList(mContext, lookup, R.id.stdlist, clickListener, mKeyListener);
        mList.setupStdList(data, 1, choiceMode);
    }

    public void setFirstVisibleItem(int itemIndex) {
        if (mList != null) {
            mList.setFirstVisibleItem(itemIndex);
        }
    }

    public void setSelected(int index) {
        if (mList != null) {
            mList.setSelected(index);
        }
    }

}
