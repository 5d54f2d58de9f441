/*
 * Builds a top-level category row whose layout, icon and trailing chevron depend on whether the
 * flat UI is on and whether the device is a tablet. The static helpers run inside the superclass
 * constructor call. In flat mode they pick a per-category layout and a theme-defined icon. The
 * constructor then prepares a left drawable, which updateItem shows instead of the superclass
 * rendering while flat UI is enabled.
 */
package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.FlatUiUtils;

public class RootCategory extends SimpleTextItem {
    protected Drawable mLeftIconDrawable = null;

    public RootCategory(Context context, int id, String caption, int iconId, boolean isTablet) {
        // The chevron resource is passed only for a phone with flat UI off. Tablets and flat UI
        // get 0.
        super(getLayoutId(isTablet, id), id, caption, getIconId(context, id, iconId), (false == isTablet && false == Config
                .isFlatUiEnabled()) ? R.drawable.chevron : 0);

        // Built from the inherited mLeftIconId and the category id. Only the flat branch of
        // updateItem uses it.
        mLeftIconDrawable = FlatUiUtils.getFlatItemCategoryDrawable(EyeTVApp.getAppContext(), mLeftIconId, id);
    }

    @Override
    protected void updateItem(TextView text) {
        if (Config.isFlatUiEnabled()) {
            text.setEnabled(isEnabled());
            text.setText(getCaption());
            text.setCompoundDrawablesWithIntrinsicBounds(mLeftIconDrawable, null, null, null);

            FlatUiUtils.updateToLightFontRootItem(text);
        } else {
            super.updateItem(text);
        }
    }

    // ids: 1 live TV, 2 recordings, 3 guide, 4 plus, 5 settings
    protected static int getLayoutId(boolean isTablet, int id) {
        // In flat mode each category id has its own layout, and an id outside 1 to 5 falls back to
        // the live TV layout. Otherwise the id is ignored and only the tablet flag decides.
        if (Config.isFlatUiEnabled()) {
            switch (id) {
                case 1:
                    return R.layout.listitem_category_flat_live_tv;
                case 2:
                    return R.layout.listitem_category_flat_recordings;
                case 3:
                    return R.layout.listitem_category_flat_guide;
                case 4:
                    return R.layout.listitem_category_flat_plus;
                case 5:
                    return R.layout.listitem_category_flat_settings;
            }

            return R.layout.listitem_category_flat_live_tv;
        } else {
            if (isTablet)
                return R.layout.listitem_category_tablet;
            return R.layout.listitem_category;
        }
    }

    protected static int getIconId(Context context, int id, int iconId) {
        // In flat mode the caller's iconId is ignored and the icon comes from a theme attribute;
        // for example, id 3 reads uiCategoryItemGuide. getResourceId(0, 0) yields 0 if the theme
        // does not define the attribute. Each TypedArray is recycled after the read, as the API
        // requires.
        if (Config.isFlatUiEnabled()) {
            switch (id) {
                case 1: {
                    TypedArray arr = context.getTheme().obtainStyledAttributes(new int[] { R.attr.uiCategoryItemLiveTv });
                    int resId = arr.getResourceId(0, 0);
                    arr.recycle();
                    return resId;
                }
                case 2: {
                    TypedArray arr = context.getTheme().obtainStyledAttributes(
                            new int[] { R.attr.uiCategoryItemRecordings });
                    int resId = arr.getResourceId(0, 0);
                    arr.recycle();
                    return resId;
                }
                case 3: {
                    TypedArray arr = context.getTheme().obtainStyledAttributes(new int[] { R.attr.uiCategoryItemGuide });
                    int resId = arr.getResourceId(0, 0);
                    arr.recycle();
                    return resId;
                }
                case 4: {
                    TypedArray arr = context.getTheme().obtainStyledAttributes(new int[] { R.attr.uiCategoryItemPlus });
                    int resId = arr.getResourceId(0, 0);
                    arr.recycle();
                    return resId;
                }
                case 5: {
                    TypedArray arr = context.getTheme().obtainStyledAttributes(new int[] { R.attr.uiCategoryItemSettings });
                    int resId = arr.getResourceId(0, 0);
                    arr.recycle();
                    return resId;
                }
            }

            // An unknown category id in flat mode gives no icon at all.
            return 0;
        }

        return iconId;
    }
}
