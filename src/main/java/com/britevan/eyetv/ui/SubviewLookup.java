/*
 * Finds views by id in either an activity or a root view, so list code can work the same way for
 * activities, fragments and popups.
 */
package com.britevan.eyetv.ui;

import android.app.Activity;
import android.view.View;

public class SubviewLookup
{
    protected Activity mActivity;
    protected View mRootView;

    public SubviewLookup(Activity activity) {
        mActivity = activity;
    }

    public SubviewLookup(BasicFragment fragment) {
        // The fragment's view is taken once at construction, so building this before that view
        // exists leaves lookups returning null.
        this(fragment.getView());
    }

    public SubviewLookup(View view) {
        mRootView = view;
    }

    /**
     * When an activity was given it takes precedence; with neither an activity nor a root view,
     * null is returned.
     */
    public View findViewById(int id) {
        View v = null;
        if (mActivity != null) {
            v = mActivity.findViewById(id);
        }
        else if (mRootView != null) {
            v = mRootView.findViewById(id);
        }
        return v;
    }

}
