package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Row of one text (R.id.title) with an optional icon left and right of it.
 */
public class SimpleTextItem extends ListItem {
    protected int mLeftIconId;
    protected int mRightIconId;

    public SimpleTextItem(int layoutId, long id, String caption, int leftIconId, int rightIconId) {
        super(layoutId, id, caption, 0);
        mLeftIconId = leftIconId;
        mRightIconId = rightIconId;
    }

    public SimpleTextItem(int layoutId, long id, String caption) {
        this(layoutId, id, caption, 0, 0);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
        }
        updateItem((TextView) convertView.findViewById(R.id.title));
        return convertView;
    }

    protected void updateItem(TextView text) {
        text.setEnabled(isEnabled());
        text.setText(getCaption());
        text.setCompoundDrawablesWithIntrinsicBounds(mLeftIconId, 0, mRightIconId, 0);
    }

    /**
     * Takes effect at the next getView; the row is marked dirty so StdList redraws it.
     */
    public void changeRightIcon(int rightIconId) {
        if (mRightIconId != rightIconId) {
            mRightIconId = rightIconId;
            setDirty(true);
        }
    }
}
