/*
 * Builds a tiled list row whose label and value go into views the caller names by id, so one
 * layout can serve rows that place them differently. createItem is the usual way in and also sets
 * the enabled state. getView fills a new or recycled row on each call.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.ListViewUtils;

/**
 * Tiled row of a label and a value (e.g. "Firmware" and "1.0"), with an optional icon (a chevron
 * on rows that open something) right of the value.
 */
public class DoubleTextItemTiled extends ListItem {
    protected int mIconId;
    protected int mLabelViewId;
    protected int mValueViewId;
    protected String mValue;

    public DoubleTextItemTiled(long id, int iconId, int labelViewId, int valueViewId, String label, String value) {
        super(R.layout.listitem_tiled_double_text, id, label, 0);
        mIconId = iconId;
        mLabelViewId = labelViewId;
        mValueViewId = valueViewId;
        mValue = value;
    }

    /**
     * The row starts enabled, as ListItem does by default; this factory sets the state explicitly,
     * for example false for a row shown greyed out.
     */
    public static ListItem createItem(long id, int iconId, int labelViewId, int valueViewId, String label, String value, boolean enabled) {
        DoubleTextItemTiled item = new DoubleTextItemTiled(id, iconId, labelViewId, valueViewId, label, value);
        item.setEnabled(enabled);
        return item;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
        }
        TextView label = (TextView) convertView.findViewById(mLabelViewId);
        TextView value = (TextView) convertView.findViewById(mValueViewId);
        label.setText(getCaption());
        value.setText(mValue);
        // Resource id 0 removes the right drawable, so a recycled row that showed a chevron loses
        // it.
        value.setCompoundDrawablesWithIntrinsicBounds(0, 0, mIconId, 0);
        return ListViewUtils.fixBackgroundTiledMode(convertView);
    }
}
