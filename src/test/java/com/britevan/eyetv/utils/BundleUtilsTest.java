/*
 * Checks the lookup order of BundleUtils. With no saved bundle, the value comes from the
 * activity's intent extras, and a saved bundle that has the key wins over them. A key found in
 * neither gives the default, or null for an array.
 */
package com.britevan.eyetv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleUtilsTest {

    @Test
    public void readsTheSavedBundleFirstThenTheIntentExtras() {
        Intent intent = new Intent().putExtra("channel_list_index", 3);
        // get() without setup only builds the activity, which is enough for getIntent.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();

        assertEquals(3, BundleUtils.getInt(null, activity, "channel_list_index", -1));

        Bundle saved = new Bundle();
        saved.putInt("channel_list_index", 1);
        assertEquals(1, BundleUtils.getInt(saved, activity, "channel_list_index", -1));

        assertEquals(-1, BundleUtils.getInt(null, activity, "missing", -1));
        assertNull(BundleUtils.getBooleanArray(null, activity, "missing"));
    }
}
