/*
 * Checks that Config.initInternals sets the Feature flags and the device allow list and blacklist
 * from the app's resources. The test application class stands in place of EyeTVApp, so
 * EyeTVApp.onCreate never runs, and setUp installs EyeTVApp's static context and resources before
 * each test.
 */
package com.britevan.eyetv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigFeatureTest {

    @Before
    public void setUp() throws Exception {
        AppStatics.install();
    }

    @Test
    public void initInternalsReadsTheFeatureFlagsFromTheResources() {
        // The flags are cleared first, so the assertions below pass only if initInternals sets
        // them back to true.
        Feature.Timeshift = false;
        Feature.Device.DetectSATIP = false;
        Feature.TimeLimit.Enabled = false;

        Config.initInternals();

        assertTrue(Feature.Timeshift);
        assertTrue(Feature.Device.DetectSATIP);
        assertTrue(Feature.TimeLimit.Enabled);
        assertTrue(Feature.TimeLimit.isExpired());
    }

    @Test
    public void emptyLimitResourcesAllowEveryDeviceAndTheBlacklistRefusesOnlyItsNames() {
        Config.initInternals();
        assertTrue(Feature.isAllowedDevice("Any Maker", "Any Model"));
        assertFalse(Feature.isBlacklistedDevice("Some Server"));

        // This overwrites the first blacklist entry, so the list that initInternals builds must
        // hold at least one entry. After the change only that exact name is refused, and any other
        // name passes.
        Feature.deviceBlacklist.set(0, "Some Server");
        assertTrue(Feature.isBlacklistedDevice("Some Server"));
        assertFalse(Feature.isBlacklistedDevice("Other Server"));
    }
}
