package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * Flat list row: caption, optional description and extra info, and a check box whose changes go
 * to the listener set with setOnCheckedChangeListener.
 */
public class FlatItemCheckBox extends ListItem {
    protected final String mDescription;
    protected final int mIconId;
    protected final String mInfo;
    protected final boolean mCbEnabled;
    protected boolean mCbChecked;

    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;

    static class ViewHolder {
        protected TextView mCaption;
        protected TextView mDescription;
        protected TextView mInfo;
        protected CheckBox mCheckBox;
    }

    /**
     * @param iconId left icon of the caption, 0 for none
     * @param info extra text right of the caption, "" for none
     * @param enabled whether the row is enabled
     * @param cbEnabled whether the check box is shown
     */
    public FlatItemCheckBox(long id, String caption, String description, int iconId, String info, boolean enabled, boolean cbEnabled, boolean checked) {
        super(R.layout.listitem_flat_checkbox, id, caption, 0);
        mDescription = description;
        mIconId = iconId;
        mInfo = info;
        mCbEnabled = cbEnabled;
        mCbChecked = checked;
        setEnabled(enabled);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if ((null == convertView) || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(getLayoutId(), parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mCaption = (TextView) convertView.findViewById(R.id.label);
            viewHolder.mDescription = (TextView) convertView.findViewById(R.id.description);
            viewHolder.mInfo = (TextView) convertView.findViewById(R.id.value);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check);
            // Not focusable, so the row itself still takes focus and item clicks.
            viewHolder.mCheckBox.setFocusable(false);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.mCaption.setText(getCaption());
        viewHolder.mCaption.setEnabled(isEnabled());
        viewHolder.mCaption.setCompoundDrawablesWithIntrinsicBounds(mIconId, 0, 0, 0);
        setText(viewHolder.mDescription, mDescription);
        setText(viewHolder.mInfo, mInfo);

        // The listener is detached while binding, so showing a row reports no change.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mCheckBox.setChecked(mCbChecked);
        viewHolder.mCheckBox.setEnabled(isEnabled());
        viewHolder.mCheckBox.setVisibility(mCbEnabled ? View.VISIBLE : View.GONE);
        viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCbChecked = isChecked;
                if (null != mOnCheckedChangeListener)
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return convertView;
    }

    private static void setText(TextView view, String text) {
        boolean empty = (null == text) || (text.length() == 0);
        view.setText(empty ? "" : text);
        view.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
}
