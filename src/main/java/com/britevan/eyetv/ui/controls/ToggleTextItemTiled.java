package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Tiled row with a caption and an on/off mark. The owner flips the state on click; the row shows
 * it on the next refresh.
 */
public class ToggleTextItemTiled extends ListItem {

    protected boolean mChecked = false;

    public ToggleTextItemTiled(int id, String caption) {
        super(R.layout.listitem_tiled_toggle, id, caption, 0);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // StdList refreshes its adapter after a click that marked the item dirty.
        setDirty(true);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(getLayoutId(), parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(mCaption);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setChecked(mChecked);
        return view;
    }
}
