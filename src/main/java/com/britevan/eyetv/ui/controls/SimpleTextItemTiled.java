package com.britevan.eyetv.ui.controls;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.ListViewUtils;

/**
 * SimpleTextItem on the tiled row background. A centered row is a message or an action (status
 * text, "reset", "enable"); an uncentered one is an option that may carry a check mark.
 */
public class SimpleTextItemTiled extends SimpleTextItem {
    protected boolean mCentered;

    public SimpleTextItemTiled(long id, String caption, boolean centered, int leftIconId, int rightIconId) {
        super(R.layout.listitem_tiled_simple_text, id, caption, leftIconId, rightIconId);
        mCentered = centered;
    }

    public SimpleTextItemTiled(long id, String caption) {
        this(id, caption, false, 0, 0);
    }

    public static ListItem createItem(long id, String caption, boolean centered, int leftIconId, int rightIconId, boolean enabled) {
        SimpleTextItemTiled item = new SimpleTextItemTiled(id, caption, centered, leftIconId, rightIconId);
        item.setEnabled(enabled);
        return item;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        return ListViewUtils.fixBackgroundTiledMode(super.getView(inflater, convertView, parent));
    }

    @Override
    protected void updateItem(TextView text) {
        super.updateItem(text);
        text.setGravity(Gravity.CENTER_VERTICAL | (mCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }
}
