package com.britevan.eyetv.utils;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the app's ListViews and their ListItem rows.
 */
public class ListViewUtils {

    /**
     * Gives every row the view type of its layout (rows with the same layout share a type) and
     * returns the number of types, which is what the adapter's getViewTypeCount must report.
     */
    public static int updateViewTypes(List<? extends ListItem> items) {
        List<Integer> layouts = new ArrayList<Integer>();
        for (ListItem item : items) {
            int type = layouts.indexOf(item.getLayoutId());
            if (type < 0) {
                type = layouts.size();
                layouts.add(item.getLayoutId());
            }
            item.setItemViewType(type);
        }
        return Math.max(1, layouts.size());
    }

    /**
     * Puts the check mark on the selected row and takes it off the others. Changed rows are marked
     * dirty, so StdList redraws them.
     */
    public static void updateCheckMarks(List<? extends ListItem> items, ListItem selected) {
        for (ListItem item : items) {
            if (item instanceof SimpleTextItem)
                ((SimpleTextItem) item).changeRightIcon(item == selected ? R.drawable.tablecheckmark_sel : 0);
        }
    }

    /**
     * Makes a ListView inside a scrolling page as tall as all its rows, so it does not scroll by
     * itself. With dividers, the divider height is added between the rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean dividers) {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        if (dividers && adapter.getCount() > 1)
            height += listView.getDividerHeight() * (adapter.getCount() - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);
        }
    }

    /**
     * Lists bounce (over-scroll) only when their content is longer than the list.
     */
    public static <T extends View> T updateOverScrollMode(T view) {
        if (view != null)
            view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        return view;
    }

    /**
     * A bitmap background that is declared as repeating can lose its tile mode when the row is
     * recycled; this sets it again.
     */
    public static View fixBackgroundTiledMode(View view) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background instanceof BitmapDrawable)
                ((BitmapDrawable) background).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return view;
    }
}
