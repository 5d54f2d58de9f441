/*
 * Reads typed values from Android Bundles, finding the bundle through a fragment or activity when
 * none is passed. Each public overload sets either the fragment or the activity to null and
 * forwards to a protected method. That method resolves the bundle through getBundle and returns
 * the stored value or the caller's fallback.
 */
package com.britevan.eyetv.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BundleUtils {

    /**
     * Entry function for specific get function, try to acquire bundle from activity or fragment if
     * it's needed.
     */
    protected static Bundle getBundle(Bundle bundle, Fragment fragment, Activity activity) {
        // check bundle
        if (bundle == null && fragment != null) {
            // try to get bundle from fragment
            bundle = fragment.getArguments();
        }

        // Lookup order is the passed bundle, then the fragment's arguments, then the intent extras
        // of the given activity or of the fragment's activity. The first non-null bundle wins even
        // if it lacks the key, so a key present only in the intent extras is missed when the
        // fragment has arguments.
        if (bundle == null) {
            if (activity == null && fragment != null) {
                // try to get activity from fragment
                activity = fragment.getActivity();
            }
            if (activity != null) {
                // try to get bundle from activity
                final Intent intent = activity.getIntent();
                if (intent != null)
                    bundle = intent.getExtras();
            }
        }

        return bundle;
    }

    // -------------------------------------------------------------------------------------

    protected static int getInt(Bundle bundle, Fragment fragment, Activity activity, String key, int defValue) {
        bundle = getBundle(bundle, fragment, activity);
        // A missing key or no bundle at all returns defValue. For example, with fragment arguments
        // lacking the key and a default of 5, the result is 5 and the activity intent is never
        // consulted. A key holding another type also yields defValue, as Bundle.getInt returns its
        // default on a type mismatch.
        if(bundle != null && bundle.containsKey(key))
            return bundle.getInt(key, defValue);
        return defValue;
    }

    /**
     * Fragment form: when no bundle is passed, the fragment's arguments are tried first, then its
     * activity's intent extras.
     */
    public static int getInt(Bundle bundle, Fragment fragment, String key, int defValue) {
        return getInt(bundle, fragment, null, key, defValue);
    }

    public static int getInt(Bundle bundle, Activity activity, String key, int defValue) {
        return getInt(bundle, null, activity, key, defValue);
    }
    
    //----------------------------------------------------------------------------

    protected static long getLong(Bundle bundle, Fragment fragment, Activity activity, String key, long defValue) {
        bundle = getBundle(bundle, fragment, activity);
        // Same resolution as getInt: the default comes back when no bundle is found or the key is
        // absent.
        if(bundle != null && bundle.containsKey(key))
            return bundle.getLong(key, defValue);
        return defValue;
    }

    public static long getLong(Bundle bundle, Fragment fragment, String key, long defValue) {
        return getLong(bundle, fragment, null, key, defValue);
    }

    public static long getLong(Bundle bundle, Activity activity, String key, long defValue) {
        return getLong(bundle, null, activity, key, defValue);
    }
    
    //----------------------------------------------------------------------------
    
    protected static boolean getBoolean(Bundle bundle, Fragment fragment, Activity activity, String key, boolean defValue) {
        bundle = getBundle(bundle, fragment, activity);
        // A key stored under another type returns defValue, because Bundle.getBoolean falls back
        // to its default on a mismatch.
        if(bundle != null && bundle.containsKey(key))
            return bundle.getBoolean(key, defValue);
        return defValue;
    }

    public static boolean getBoolean(Bundle bundle, Fragment fragment, String key, boolean defValue) {
        return getBoolean(bundle, fragment, null, key, defValue);
    }

    public static boolean getBoolean(Bundle bundle, Activity activity, String key, boolean defValue) {
        return getBoolean(bundle, null, activity, key, defValue);
    }

    //----------------------------------------------------------------------------

    public static boolean[] getBooleanArray(Bundle bundle, Fragment fragment, Activity activity, String key) {
        bundle = getBundle(bundle, fragment, activity);
        // Unlike the scalar getters there is no default here: an absent key or no bundle returns
        // null, so callers must check for null before using the array.
        if(bundle != null && bundle.containsKey(key))
            return bundle.getBooleanArray(key);
        return null;
    }

    public static boolean[] getBooleanArray(Bundle bundle, Fragment fragment, String key) {
        return getBooleanArray(bundle, fragment, null, key);
    }

    public static boolean[] getBooleanArray(Bundle bundle, Activity activity, String key) {
        return getBooleanArray(bundle, null, activity, key);
    }

}
