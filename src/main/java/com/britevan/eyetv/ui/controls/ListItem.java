package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a StdList. The row knows its layout and builds its own view; the adapter asks it for
 * its id, view type, enabled state and caption (the search filter matches the caption).
 */
public abstract class ListItem {
    protected long mId;
    protected int mLayoutId;
    protected String mCaption;
    protected int mItemViewType;
    protected boolean mEnabled = true;
    protected boolean mDirty = false;
    protected Object mExtraObject = null;

    public interface OnButtonClickListener {
        void OnButtonClick(ListItem item, View view);
    }

    public ListItem(int layoutId, long id, String caption, int itemViewType) {
        mLayoutId = layoutId;
        mId = id;
        mCaption = caption;
        mItemViewType = itemViewType;
    }

    public long getId() {
        return mId;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public String getCaption() {
        return mCaption;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * A dirty row has changed its content; StdList clears the flag and redraws the list once.
     */
    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /**
     * Rows that share a layout share a view type, so the adapter only recycles matching views
     * (ListViewUtils.updateViewTypes assigns them).
     */
    public int getItemViewType() {
        return mItemViewType;
    }

    public void setItemViewType(int itemViewType) {
        mItemViewType = itemViewType;
    }

    public Object getExtraObject() {
        return mExtraObject;
    }

    public void setExtraObject(Object extraObject) {
        mExtraObject = extraObject;
    }

    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
