/*
 * Checks that values written through the settings objects reach their JSON file and can be read
 * back through a freshly built category, including long non-ASCII text. It also checks that a
 * repeated MAC address is stored once and that the app UUID is made once and kept across reloads.
 * setUp installs the app statics before each test.
 */
package com.britevan.eyetv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.britevan.eyetv.AppStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppStatics.install();
    }

    @Test
    public void aSavedPropertySurvivesAReload() {
        Settings.Global.LastSelectedCountry.setValue("AU");

        // read the file again as the next start does
        SettingsProperties.PropertiesCategory global = new SettingsProperties.PropertiesCategory("settings_global.json");
        // A second property on the same key and file, defaulting to empty, so the check reads what
        // load() parsed and not the value held in memory.
        SettingsProperties.PropertyString country = new SettingsProperties.PropertyString(global, "last-selected-country", "");
        global.load();
        assertEquals("AU", country.getValue());

        // a long non-ASCII text: with one of the two leads a two-byte letter spans the first kilobyte's end
        for (String lead : new String[] { "", "a" }) {
            // U+00DC takes two bytes in UTF-8, so the lead "a" shifts every letter by one byte;
            // whatever the text's offset in the file, one of the two runs puts a letter across
            // byte 1024.
            String text = lead + new String(new char[700]).replace('\0', '\u00dc');
            Settings.Global.LastSelectedCountry.setValue(text);
            global.load();
            assertEquals(text, country.getValue());
        }
    }

    @Test
    public void macAddressesAreKeptOnceAndTheAppUuidIsMadeOnce() {
        // Counted from the current value, since stored settings may already hold addresses.
        int before = Settings.Meron.Macs.getCount();
        Settings.Meron.addMacAddress("00:11:22:33:44:55");
        Settings.Meron.addMacAddress("00:11:22:33:44:55");
        assertEquals(before + 1, Settings.Meron.Macs.getCount());

        Settings.load();
        String uuid = Settings.Meron.AppUuid.getValue();
        assertFalse(uuid.isEmpty());
        // A second load must read the stored UUID back instead of making a new one.
        Settings.load();
        assertEquals(uuid, Settings.Meron.AppUuid.getValue());
    }
}
