/*
 * ArrayAdapter over ListItem rows for a DragSortListView, where each item draws its own view. When
 * a drag ends, drop moves the item from its old index to the new one and then tells the listener
 * about the move and the end of the drag, even when it was dropped where it started.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class MotiveAdapter extends ArrayAdapter<ListItem> implements DragSortListView.DropListener
{
    private final AdapterListener mListener;
    private LayoutInflater mInflater;

    public MotiveAdapter(Context context, ArrayList<ListItem> items, AdapterListener listener)
    {
        super(context, R.layout.listitem_tiled_motive_channel, R.id.title, items);

        mListener = listener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View
    getView(int position, View convertView, ViewGroup parent)
    {
        ListItem item = getItem(position);
        return item.getView(mInflater, convertView, parent);
    }

    @Override
    public void
    drop(int from, int to)
    {
        // Remove then insert makes to the item's final index: in [A,B,C], 0 to 2 gives [B,C,A].
        if (from != to)
        {
            ListItem item = getItem(from);
            remove(item);
            insert(item, to);
        }

        // The listener hears about every drop, including from == to.
        if (mListener != null)
        {
            mListener.OnItemMoved(from, to);
            mListener.OnStopDrag();
        }
    }

    public static interface AdapterListener
    {
        void OnItemMoved(int from, int to);
        void OnStopDrag();
    }
}
