/*
 * Backs a list view with an array of ListItem rows, each of which draws its own view and reports
 * its view type and enabled state. add, remove and insert replace mItems with a new array rather
 * than resizing it, and do nothing while mItems is null. The filter matches captions
 * case-insensitively; for a non-empty constraint it stores the matches in mFilteredItems, which
 * then drive count and item lookup, and an empty constraint resets it to null so the full array is
 * used again.
 */
package com.britevan.eyetv.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.britevan.eyetv.ui.controls.ListItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class
ListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Public and replaced wholesale by add, remove and insert, so any reference held elsewhere
     * goes stale after a change.
     */
    public ListItem[]       mItems          = null;
    protected int           mNumViewTypes   = 0;
    protected LayoutInflater mInflater      = null;

    /**
     * Null means no filter is active.
     */
    protected ArrayList<ListItem> mFilteredItems = null;


    public ListAdapter(Context context, ListItem[] items, int numViewTypes)
    {
        mItems = items;
        mNumViewTypes = numViewTypes;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public int
	getCount()
	{
        if (mItems == null) return 0;

        if (mFilteredItems != null)
            return mFilteredItems.size();

        return mItems.length;
	}

	@Override
	public ListItem
	getItem(int position)
	{
        if (mItems == null) return null;

        if (mFilteredItems != null)
            return mFilteredItems.get(position);

        return mItems[position];
	}

	public ListItem[]
	getItems() { return mItems; }
	
    @Override
    public long
    getItemId(int position)
    {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View
    getView (int position, View convertView, ViewGroup parent)
    {
        if (mItems == null) return null;

        ListItem originalItem = mItems[position];
        ListItem filteredItem = originalItem;

        if (mFilteredItems != null)
            filteredItem = mFilteredItems.get(position);

        // Each row builds its own view, given the recycled convertView.
        return filteredItem.getView(mInflater, convertView, parent);
    }

    @Override
    public boolean
    isEnabled(int position)
    {
        // Rows marked disabled, such as separators, cannot be clicked.
        return getItem(position).isEnabled();
    }

    public void 
    remove (ListItem item)
    {
        if (mItems == null) return;
        mItems = (ListItem[])removeElement (mItems, item);
    }

    public void
    add (ListItem item)
    {
        if (mItems == null) return;
        mItems = (ListItem[])addElement (mItems, item);
    }

    public void
    insert(ListItem item, int position)
    {
        if (mItems == null) return;
        mItems = (ListItem[])insertElement (mItems, item, position);
    }

    private static ListItem[]
    removeElement(ListItem[] items, ListItem element)
    {
        if (items == null) return null;

        // Every element equal to the given one is dropped, not just the first.
        List<ListItem> out = new LinkedList<ListItem>();

        for (ListItem candidate : items)
        {
            if (!(element.equals(candidate)))
            {
                out.add(candidate);
            }
        }

        return out.toArray(new ListItem[out.size()]);
    }

    private static ListItem[]
    addElement(ListItem[] items, ListItem element)
    {
        if (items == null) return null;

        List<ListItem> out = new LinkedList<ListItem>();

        for (ListItem candidate : items)
        {
            out.add(candidate);
        }

        out.add(element);

        return out.toArray(new ListItem[out.size()]);
    }

    /**
     * The element goes before the item at position; a position equal to the length appends, e.g.
     * [A,B] with 1 gives [A,X,B] and with 2 gives [A,B,X]; any other position leaves the contents
     * unchanged.
     */
    private static ListItem[]
    insertElement(ListItem[] items, ListItem element, int position)
    {
        if (items == null) return null;

        List<ListItem> out = new LinkedList<ListItem>();

        int count = 0;
        for (ListItem candidate : items)
        {
            if (count == position)
            {
                out.add(element);
            }
            count ++;
            out.add(candidate);
        }
        if (count == position)
        {
            out.add(element);
        }

        return out.toArray(new ListItem[out.size()]);
    }

    @Override
    public int
    getViewTypeCount()
    {
        // Reports at least one view type even when none was configured.
        if (mNumViewTypes <= 0) return 1;
        return mNumViewTypes;
    }

    @Override
    public int
    getItemViewType(int position)
    {
        ListItem item = getItem(position);
        if (item != null)
        {
            return item.getItemViewType();
        }
        return 0;
    }

    @Override
    public Filter
    getFilter()
    {
        return new Filter()
        {
            @SuppressLint("DefaultLocale")
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                mFilteredItems = (ArrayList<ListItem>) results.values;
                notifyDataSetChanged ();
            }

            @Override
            protected FilterResults
            performFiltering(CharSequence constraint)
            {
                FilterResults oReturn = new FilterResults();
                // Lower-cased with the default locale on both sides, so matching ignores case.
                String filters = constraint.toString().toLowerCase();
                if (filters.length() > 0 && mItems != null)
                {
                    ArrayList<ListItem> foundItems = new ArrayList<ListItem>();
                    for (int i = 0; i < mItems.length; i++)
                    {
                        if (mItems[i].getCaption().toLowerCase().contains(filters))
                        {
                            foundItems.add(mItems[i]); 
                        }
                    }
                    oReturn.count = foundItems.size();
                    oReturn.values = foundItems;
                }
                else
                {
                    // An empty constraint yields null values, which publishResults writes to
                    // mFilteredItems, restoring the unfiltered view.
                    oReturn.count = 0;
                    oReturn.values = null;
                }
                
                return oReturn;
            }
        };
    }

}
