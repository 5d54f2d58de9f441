/*
 * Stand-in for DragSortListView of the drag-sort-listview library (package com.mobeta.android.dslv),
 * which no package registry serves. Only what this app uses: a ListView (inflated from a layout) whose
 * adapter, when it implements DropListener, hears each moved item.
 * Dragging is kept plain: a long press picks a row up, lifting the finger over another row drops it there.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView
{
    public static interface DropListener
    {
        void drop(int from, int to);
    }

    private ListAdapter    mInputAdapter   = null;
    private DropListener   mDropListener   = null;
    private int            mDragFrom       = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                mDragFrom = position - getHeaderViewsCount();
                return true;
            }
        });
    }

    /**
     * Shows the adapter; it becomes the drop listener when it implements that interface.
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        mInputAdapter   = adapter;
        mDropListener   = (adapter instanceof DropListener) ? (DropListener)adapter : null;
        super.setAdapter(adapter);
    }

    /**
     * The adapter given to setAdapter (not the header/footer wrapper the ListView may use).
     */
    public ListAdapter getInputAdapter()
    {
        return mInputAdapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mDragFrom != INVALID_POSITION)
        {
            int action = event.getActionMasked();

            if (action == MotionEvent.ACTION_UP)
            {
                int from = mDragFrom;
                int to   = pointToPosition((int)event.getX(), (int)event.getY()) - getHeaderViewsCount();

                mDragFrom = INVALID_POSITION;
                // the drop listener moves the item at from so that it ends at to
                if ((mDropListener != null) && (from >= 0) && (to >= 0) && (to < mInputAdapter.getCount()))
                {
                    mDropListener.drop(from, to);
                }
            }
            else if (action == MotionEvent.ACTION_CANCEL)
            {
                mDragFrom = INVALID_POSITION;
            }
        }

        return super.onTouchEvent(event);
    }
}
