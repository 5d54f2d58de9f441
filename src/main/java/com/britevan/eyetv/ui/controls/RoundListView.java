/*
 * Wraps a StdList shown inside a container view, with an optional caption, and holds ListItems
 * until update pushes them to the list. init must run first. Items are then gathered with add or
 * clearList and reach the screen only on update.
 */
package com.britevan.eyetv.ui.controls;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.StdList;
import com.britevan.eyetv.ui.SubviewLookup;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;

public class RoundListView {

	protected StdList mList;
	protected View mListUi;
	protected TextView mListUiCaption;
	protected ListView mListUiList;
	protected ArrayList<ListItem> mListItems = new ArrayList<ListItem>();

	public RoundListView() {

	}

	public void init(Activity activity, StdList.OnClickListener onClick, int id, int caption) {
		mList = new StdList(activity, new SubviewLookup(activity), id, onClick);
		mListUi = activity.findViewById(id);
		mListUiList = (ListView) mListUi.findViewById(R.id.stdlist);
		// A negative caption id means there is no caption. mListUiCaption then stays null, and
		// setVisible and setTitle skip it.
		if (caption >= 0)
			mListUiCaption = (TextView) activity.findViewById(caption);
	}

	/**
	 * An empty list is hidden only when hideIfEmpty is true. Otherwise it stays visible.
	 */
	public void update(boolean hideIfEmpty) {
		if (mListItems.size() > 0) {
			// The items and their computed view types go to StdList. The ListView is resized from
			// its children only after it has been made visible again.
			mList.setupStdList(mListItems, ListViewUtils.updateViewTypes(mListItems), 0);
			setVisible(true);
			ListViewUtils.setListViewHeightBasedOnChildren(mListUiList, true);
		} else {
			setVisible(!hideIfEmpty);
		}
	}

	public void setVisible(boolean visible) {
		mListUi.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (mListUiCaption != null) {
			mListUiCaption.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitle(String name) {
		if (mListUiCaption != null) {
			mListUiCaption.setText(name);
		}
	}

	public void clearList() {
		mListItems.clear();
	}

	public void add(ListItem item) {
		mListItems.add(item);
	}

	public void updateCheckMarks(ListItem selectedItem) {
		ListViewUtils.updateCheckMarks(mListItems, selectedItem);
	}

}
