/*
 * Shows a tiled list row with a text label and a checkbox whose checked state lives in the item,
 * not in the view. Each bind writes the stored state into the CheckBox, which may belong to a
 * recycled row. User taps write the new state back into mCbChecked before it is passed on to the
 * owner's listener.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.ListViewUtils;

public class TextItemWithCheckBoxTiled extends ListItem {
    protected final String mText;

    static class ViewHolder {
        protected TextView mTextView;
        protected CheckBox mCheckBox;
    }

    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;
    /**
     * When mCbEnabled is false the checkbox is hidden with GONE, but mCbChecked is still kept and
     * applied on each bind.
     */
    protected boolean mCbEnabled = false;
    protected boolean mCbChecked = false;

    public TextItemWithCheckBoxTiled(long id, String text, boolean cbEnabled, boolean cbChecked) {
        super(R.layout.listitem_tiled_checkbox, id, null, 0);
        mText = text;
        mCbEnabled = cbEnabled;
        mCbChecked = cbChecked;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(getLayoutId(), parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.value);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check);

            // A non-focusable checkbox leaves focus with the list row rather than with this child
            // view.
            viewHolder.mCheckBox.setFocusable(false);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Visibility, id and text are set on every bind, as the row may be recycled.
        viewHolder.mCheckBox.setVisibility(mCbEnabled ? View.VISIBLE : View.GONE);
        // The checkbox takes the item id, cast to int, so the owner's listener can tell rows apart
        // through buttonView.getId().
        viewHolder.mCheckBox.setId((int) mId);
        viewHolder.mTextView.setText(mText);
        // The change listener is detached while the stored state is applied, so a bind does not
        // reach mOnCheckedChangeListener.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mCheckBox.setChecked(mCbChecked);
        viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeping the item's own state current is what lets a later bind of a recycled row
                // restore the right value.
                mCbChecked = isChecked;

                if (null != mOnCheckedChangeListener)
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return ListViewUtils.fixBackgroundTiledMode(convertView);
    }

    /**
     * The bound listener reads this field at the moment a change happens, so a new listener also
     * applies to rows already shown. Passing null stops the forwarding.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
}
