/*
 * Stand-in for DragSortListView of the drag-sort-listview library (package com.mobeta.android.dslv),
 * which no package registry serves. Only what this app uses: a ListView (inflated from a layout) whose
 * adapter, when it implements DropListener or RemoveListener, hears each moved or removed item.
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

    public static interface RemoveListener
    {
        void remove(int which);
    }

    private ListAdapter    mInputAdapter   = null;
    private DropListener   mDropListener   = null;
    private RemoveListener mRemoveListener = null;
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
     * Shows the adapter; it becomes the drop and remove listener when it implements those interfaces.
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        mInputAdapter   = adapter;
        mDropListener   = (adapter instanceof DropListener) ? (DropListener)adapter : null;
        mRemoveListener = (adapter instanceof RemoveListener) ? (RemoveListener)adapter : null;
        super.setAdapter(adapter);
    }

    /**
     * The adapter given to setAdapter (not the header/footer wrapper the ListView may use).
     */
    public ListAdapter getInputAdapter()
    {
        return mInputAdapter;
    }

    /**
     * Moves the item at from so that it ends at to; the drop listener does the move.
     */
    public void moveItem(int from, int to)
    {
        if (mDropListener != null)
        {
            mDropListener.drop(from, to);
        }
    }

    /**
     * Removes the item at which; the remove listener does the removal.
     */
    public void removeItem(int which)
    {
        if (mRemoveListener != null)
        {
            mRemoveListener.remove(which);
        }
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
                if ((mInputAdapter != null) && (from >= 0) && (to >= 0) && (to < mInputAdapter.getCount()))
                {
                    moveItem(from, to);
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
