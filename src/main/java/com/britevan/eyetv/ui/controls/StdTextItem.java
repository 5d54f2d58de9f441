/*
 * Builds a caption-only row with id -1 that starts disabled; getView inflates or reuses a row and
 * writes the caption into its title.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * A plain, not clickable text row, e.g. the message of an empty list.
 */
public class StdTextItem extends ListItem {

    public StdTextItem(String text) {
        super(R.layout.listitem_std_text, -1L, text, 0);
        // The adapter reads this enabled state for the row.
        setEnabled(false);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getCaption());
        return convertView;
    }
}
