/*
 * Follows the first screens with Robolectric. The launcher intent resolves to the permission gate,
 * and a full grant makes the gate start the splash screen and finish. The splash screen, built
 * with create only, at once starts an ACTION_VIEW for the vendor page and finishes. A partial
 * denial leaves the gate open with nothing started. With the splash turned off and no device, the
 * main menu lists five ids, and its live TV entry leads to NoDeviceActivity.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher, permissions, the expired splash screen, and the main menu behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void launcherAsksForPermissionsThenTheExpiredSplashOpensTheVendorPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(RequestPermissionActivity.class.getName(), launch.getComponent().getClassName());

        Activity gate = Robolectric.buildActivity(RequestPermissionActivity.class, launch).setup().get();
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Robolectric records the permission request but does not answer it. The grant is
        // therefore set in the shadow, and the result callback is called by hand.
        shadowOf(gate.getApplication()).grantPermissions(asked);
        // PERMISSION_GRANTED is 0, so all four results here are grants.
        gate.onRequestPermissionsResult(321, asked, new int[] { PackageManager.PERMISSION_GRANTED, 0, 0, 0 });
        Intent splash = shadowOf(gate).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // Only create is called, because the splash screen starts its next activity within
        // onCreate, as the intent read right after shows.
        Activity screen = Robolectric.buildActivity(SplashScreen.class, splash).create().get();
        Intent vendor = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vendor.getAction());
        assertEquals("http://www.vendor.example", vendor.getDataString());
        assertTrue(screen.isFinishing());
    }

    /** With location granted but storage denied, the start does not go on to the splash screen. */
    @Test
    public void deniedStoragePermissionKeepsTheStartAtTheGate() {
        Activity gate = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        shadowOf(gate.getApplication()).grantPermissions(asked[0], asked[1]);
        shadowOf(gate).getNextStartedActivity();   // the system's permission request
        int denied = PackageManager.PERMISSION_DENIED;
        // Results 0 and 1 are grants (0 is PERMISSION_GRANTED). Results 2 and 3 are
        // PERMISSION_DENIED, which is -1.
        gate.onRequestPermissionsResult(321, asked, new int[] { PackageManager.PERMISSION_GRANTED, 0, denied, denied });
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void mainMenuListsItsCategoriesAndLiveTvWithoutDeviceOpensNoDevice() {
        Config.setNeedsSplashScreen(false);
        Globals.setCurrentDevice(null, true);
        Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.stdlist);
        // Ids come from the ListItem behind each adapter position, in display order.
        long[] ids = new long[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((ListItem) list.getAdapter().getItem(i)).getId();
        }
        assertEquals("[1, 2, 3, 4, 5]", java.util.Arrays.toString(ids));

        // Position 0 and a null view, with FOLDER_LIVETV as the id; the menu is expected to go by
        // the id.
        list.performItemClick(null, 0, EyeTVMain.FOLDER_LIVETV);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
