/*
 * Fills a caption row with a right-hand text and a chevron, reusing a recycled row when one is
 * given. Because the constructor is protected, createItem is how code outside subclasses and this
 * package builds one.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevan.eyetv.R;

/**
 * Row with a caption and a second, right-aligned text, optionally with a chevron.
 */
public class ItemWithExtraInfo extends ListItem {

    protected final String mExtraInfo;
    protected final boolean mShowChevron;

    /**
     * The int id is widened to ListItem's long id.
     */
    protected ItemWithExtraInfo(int id, String caption, String extraInfo, boolean showChevron) {
        super(R.layout.listitem_extra_info, id, caption, 0);
        mExtraInfo = extraInfo;
        mShowChevron = showChevron;
    }

    public static ListItem createItem(int id, String caption, String extraInfo, boolean showChevron, boolean enabled) {
        ItemWithExtraInfo item = new ItemWithExtraInfo(id, caption, extraInfo, showChevron);
        item.setEnabled(enabled);
        return item;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(getLayoutId(), parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(mCaption);
        ((TextView) view.findViewById(R.id.value)).setText(mExtraInfo);
        // Visibility and enabled state are set on every call, since a recycled row may carry
        // another item's chevron or disabled look.
        view.findViewById(R.id.chevron).setVisibility(mShowChevron ? View.VISIBLE : View.GONE);
        view.setEnabled(isEnabled());
        return view;
    }
}
