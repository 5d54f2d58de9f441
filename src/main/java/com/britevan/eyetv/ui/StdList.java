/*
 * Wraps a ListView that it locates through a SubviewLookup and feeds from a ListAdapter built over
 * an array of ListItems. A caller builds it with a click listener, then calls one of the
 * setupStdList or setupEmptyList variants, all of which end in setupList; that step stores the
 * adapter, finds the list view and attaches this object as the click, long-click and key listener.
 * Clicks and keys are passed on to the caller's listeners. Selection, centering and lookup methods
 * work on the view and adapter from the last setup and do nothing, or return -1 or 0, before one
 * has happened.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.StdTextItem;
import com.britevan.eyetv.ui.controls.flat.FlatItemInfo;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StdList implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener
{
    private ListView mListView;

    protected SubviewLookup mLookup;
    protected Context mContext;
    protected OnClickListener mClickListener;
    protected View.OnKeyListener mKeyListener;
    protected int mListResourceId;

    private ListAdapter mAdapter;

    /**
     * Receives taps from the list. onItemClicked may mark the item dirty to request a redraw after
     * it returns.
     */
    public static interface OnClickListener {
        public void onItemClicked(ListItem item, View view);
        public boolean onItemLongClick(ListItem item, View view);
    }

    public StdList(Context context, SubviewLookup lookup, int listResourceId, OnClickListener clickListener) {
        this(context, lookup, listResourceId, clickListener, null);
    }

    public StdList(Context context, SubviewLookup lookup, int listResourceId, OnClickListener clickListener,
            View.OnKeyListener keyListener) {
        mContext = context;
        mLookup = lookup;
        mListResourceId = listResourceId;
        mClickListener = clickListener;
        mKeyListener = keyListener;
    }

    public void setupStdList(ListItem[] items, int viewTypes, int choiceMode) {
        ListAdapter adapter = createListAdapter(items, viewTypes);
        setupList(adapter, mListResourceId, choiceMode);
    }

    public void setupStdList(List<? extends ListItem> data, int viewTypes, int choiceMode) {
        // The list is copied into an array so that both overloads share one path.
        setupStdList((ListItem[]) data.toArray(new ListItem[data.size()]), viewTypes, choiceMode);
    }

    /**
     * A single item uses one view type and no choice mode, as the empty-list placeholders do.
     */
    public void setupStdList(ListItem item) {
        ListItem[] items = new ListItem[] { item };
        setupStdList(items, 1, AbsListView.CHOICE_MODE_NONE);
    }

    public void setupEmptyList(String text) {
        StdTextItem stdTextItem = new StdTextItem(text);
        setupStdList(stdTextItem);
    }

    public void setupEmptyList(int textId) {
        String text = mContext.getString(textId);
        setupEmptyList(text);
    }

    public void setupEmptyListFlat(int textId) {
        String text = EyeTVApp.getAppContext().getString(textId);

        // The placeholder carries id -1, which isListEmpty recognises, so a list showing only this
        // item still counts as empty.
        ListItem[] items = new ListItem[] { new FlatItemInfo(-1L, text, "", 0, "", true, false) };
        setupStdList(items, 1, AbsListView.CHOICE_MODE_NONE);
    }

    public void cleanList() {
        List<ListItem> list = new ArrayList<ListItem>();
        // Clearing still goes through the full setup, so the view gets a fresh empty adapter
        // instead of keeping stale rows.
        setupStdList(list, ListViewUtils.updateViewTypes(list), AbsListView.CHOICE_MODE_NONE);
    }

    public void setupList(ListAdapter adapter, int listResourceId, int choiceMode) {
        // The adapter is stored before the view lookup, so getAdapter and size reflect the new
        // data even when the view is not found and the method returns early.
        setAdapter(adapter);
        // Checked before mListView is reassigned, so onBeforeAdapterFirstSet runs only while no
        // list view has been bound yet.
        boolean needsInitialize = (getView() == null);
        View listView = mLookup.findViewById(listResourceId);
        if (listView == null) return;
        // The id may name the ListView itself or a container, in which case the list is its child
        // with id stdlist.
        if (listView instanceof ListView) {
            mListView = (ListView) listView;
        }
        else {
            mListView = (ListView) listView.findViewById(R.id.stdlist);
        }
        if (needsInitialize) onBeforeAdapterFirstSet();
        getView().setAdapter(getAdapter());
        getView().setOnItemClickListener(this);
        getView().setOnItemLongClickListener(this);
        getView().setOnKeyListener(this);
        getView().setItemsCanFocus(false);
        getView().setChoiceMode(choiceMode);
    }

    /**
     * Override point so subclasses can supply their own adapter type.
     */
    protected ListAdapter createListAdapter(ListItem[] items, int viewTypeCount) {
        return new ListAdapter(mContext, items, viewTypeCount);
    }

    public void onBeforeAdapterFirstSet() {
    }

    public ListView getView() {
        return ListViewUtils.updateOverScrollMode(mListView);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter listAdapter) {
        mAdapter = listAdapter;
    }

    public void setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Empty means no adapter, no items, or exactly one item with id -1, such as the flat
     * placeholder.
     */
    public boolean isListEmpty() {
        return (getAdapter() == null
                || getAdapter().mItems.length == 0
                || (getAdapter().mItems.length == 1
                    && getAdapter().mItems[0].getId() == -1));
    }

    public void setFirstVisibleItem(int itemIndex) {
        if (mListView != null) {
            mListView.setSelection(itemIndex);
        }
    }

    public void setSelected(int index) {
        // With D-pad navigation the item is only scrolled into view and not marked checked; other
        // devices get both.
        boolean tv = (EyeTVApp.getAppResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD);
        if (!tv) {
            setChecked(index);
        }
        showSelectionCentered(index);
    }

    public void setChecked(int index) {
        if (mListView != null) {
            mListView.setItemChecked(index, true);
        }
    }

    /**
     * Out-of-range indexes and an unbound list are ignored.
     */
    public void showSelectionCentered(int index) {
        if (mListView != null && 0 <= index && index < mListView.getCount()) {
            int y;
            int visibleTopItem = mListView.getFirstVisiblePosition();
            int visibleBottomItem = mListView.getLastVisiblePosition();
            // Before layout the last visible position is below the first, so a fixed offset of 100
            // is used.
            if (visibleBottomItem < visibleTopItem) {
                Log.d("StdList", String.format("showSelectionCentered(): selectItem %d (list not initialized)", index));
                y = 100;
            }
            else {
                // Row height is estimated as the list height divided by the visible rows. For
                // example, a height of 600 with rows 0 to 9 visible gives h = 60 and y = (600 -
                // 60) / 2 = 270, which places the row in the middle.
                int h = (mListView.getHeight() / (visibleBottomItem - visibleTopItem + 1));
                y = (mListView.getHeight() - h) / 2;
            }
            mListView.setSelectionFromTop(index, y);
        }
    }

    /**
     * Linear scan that returns the first match, so with duplicate ids only the earliest position
     * is found. It returns -1 when there is no adapter or no match.
     */
    public int getItemIndexForItemId(int itemId) {
        if (mAdapter == null) return -1;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getId() == itemId) return i;
        }
        return -1;
    }

    public int size() {
        if (mAdapter == null) return 0;
        return mAdapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mClickListener != null) {
            ListItem item = (ListItem) parent.getItemAtPosition(position);
            mClickListener.onItemClicked(item, view);
            // A dirty flag set by the listener is cleared and the adapter is told to refresh, so
            // changed item state is redrawn.
            if (item.isDirty()) {
                item.setDirty(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener the long press is reported as not handled.
        boolean retVal = false;
        if (mClickListener != null) {
            ListItem item = (ListItem) parent.getItemAtPosition(position);
            retVal = mClickListener.onItemLongClick(item, view);
        }
        return retVal;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Without a key listener the key is left for default handling.
        if (mKeyListener != null) {
            return mKeyListener.onKey(view, keyCode, event);
        }
        return false;
    }

}
