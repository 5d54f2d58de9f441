/*
 * Binds a caption, an optional value, an optional description and an optional icon into one row.
 * The layout is inflated only for a new view, and the ViewHolder kept in its tag is reused after
 * that. setValue replaces the value after construction and marks the item dirty through the base
 * class; the new text appears at the next getView. The protected constructor lets a subclass pass
 * its own layout, which must contain the same four view ids.
 */
package com.britevan.eyetv.ui.controls.flat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * Flat UI row: caption with an optional description below it, a value on the right and an
 * optional icon on the left. A disabled row (e.g. the empty-list message) is not clickable.
 */
public class FlatItemInfo extends ListItem {
    protected String mValue;
    protected int mIconId;
    protected String mDescription;
    /**
     * When true the caption may wrap over several lines; otherwise getView keeps it to a single
     * line.
     */
    protected boolean mWrapText;

    static class ViewHolder {
        protected TextView mCaptionView;
        protected TextView mValueView;
        protected TextView mDescriptionView;
        protected ImageView mIconView;
    }

    public FlatItemInfo(long id, String caption, String value, int iconId, String description, boolean wrapText, boolean enabled) {
        this(R.layout.listitem_flat_info, id, caption, value, iconId, description, wrapText, enabled);
    }

    protected FlatItemInfo(int layoutId, long id, String caption, String value, int iconId, String description, boolean wrapText, boolean enabled) {
        super(layoutId, id, caption, 0);
        mValue = value;
        mIconId = iconId;
        mDescription = description;
        mWrapText = wrapText;
        setEnabled(enabled);
    }

    public void setValue(String value) {
        mValue = value;
        setDirty(true);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mCaptionView = (TextView) convertView.findViewById(R.id.title);
            holder.mValueView = (TextView) convertView.findViewById(R.id.value);
            holder.mDescriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.mIconView = (ImageView) convertView.findViewById(R.id.left_image);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mCaptionView.setText(getCaption());
        holder.mCaptionView.setSingleLine(!mWrapText);
        holder.mCaptionView.setEnabled(isEnabled());
        setText(holder.mValueView, mValue);
        setText(holder.mDescriptionView, mDescription);
        // An icon id of 0 means no icon, and the image view is then removed from the layout.
        holder.mIconView.setVisibility(mIconId != 0 ? View.VISIBLE : View.GONE);
        if (mIconId != 0)
            holder.mIconView.setImageResource(mIconId);
        return convertView;
    }

    /**
     * A null or empty text hides the view with GONE, so the row closes up around it. For example,
     * a null description leaves only the caption and the value.
     */
    protected static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
