/*
 * Robolectric tests for the settings screens. Each test reaches them from EyeTVMain's settings row
 * through openSettings, then opens a SettingsActivity row by its id through open and started.
 * resetSettings sets a fixed group of Settings values before every test, so each test starts from
 * known values. Persistence is checked by calling Settings.load() and reading the values again.
 * Some changes restart the app, which assertRestarted checks through the killed process, the
 * started AppInfo screen and the alarm that starts EyeTVMain again. waitFor polls for work other
 * threads finish, running the main looper as it waits.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ESSeekBar;
import com.britevan.eyetv.utils.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The settings jobs, each started from the main menu's settings row (behind the time limit: the
 * splash screen is marked as shown).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void resetSettings() {
        // Values the tests below depend on, such as the Wi-Fi checkbox starting checked and
        // advanced settings starting off.
        Settings.Advanced.Channels_ForceLocalList.setValue(false);
        Settings.Global.ParentalControlEnabled.setValue(false);
        Settings.Global.ParentalControlPasscode.setValue("");
        Settings.Global.ParentalControlRatingAge.setValue(0);
        Settings.Global.WifiAutoConnectEnabled.setValue(true);
        Settings.Advanced.Enabled.setValue(0);
        Settings.Advanced.Ui_ForceFullscreen.setValue(false);
        Settings.Advanced.Ui_FastScrollEnabled.setValue(true);
    }

    @Test
    public void parentalControlEnablesChangesPinAndSetsAge() {
        Activity settings = openSettings();
        Activity parental = open(settings, SettingsActivity.Fragment.LISTID_PARENTAL_CONTROL, ParentalControlActivity.class).get();

        // Row 0 of the restrictions list turns parental control on; the PIN is asked twice, once
        // to set it and once to confirm it.
        clickRow(parental.findViewById(R.id.enable_disable_restrictions_list), 0);
        enterPin("1234");
        enterPin("1234");
        assertTrue(Settings.Global.ParentalControlEnabled.getValue());
        // Row id 16 of the rating list becomes the stored rating age checked at the end.
        clickRow(parental.findViewById(R.id.allow_content_rated_list), 16);

        settings = openSettings();
        // Changing the PIN first asks for the current one, then shows a dialog with the new PIN
        // and its repeat.
        clickRow(settings.findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_CHANGE_PIN);
        enterPin("1234");
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.pin)).setText("5678");
        ((EditText) change.findViewById(R.id.pin_repeat)).setText("5678");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Reload from storage: all three values must have been saved, not only set in memory.
        Settings.load();
        assertTrue(Settings.Global.ParentalControlEnabled.getValue());
        assertEquals("5678", Settings.Global.ParentalControlPasscode.getValue());
        assertEquals(16, Settings.Global.ParentalControlRatingAge.getValue());
    }

    @Test
    public void wrongPinIsRefused() {
        Settings.Global.ParentalControlEnabled.setValue(true);
        Settings.Global.ParentalControlPasscode.setValue("1234");
        Activity parental = open(openSettings(), SettingsActivity.Fragment.LISTID_PARENTAL_CONTROL, ParentalControlActivity.class).get();

        // A wrong PIN closes the parental screen with a toast and leaves the stored settings
        // unchanged.
        enterPin("9999");

        assertTrue(parental.isFinishing());
        assertEquals(parental.getString(R.string.par_cntrl_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.Global.ParentalControlEnabled.getValue());
        assertEquals("1234", Settings.Global.ParentalControlPasscode.getValue());
    }

    @Test
    public void appInfoShowsVersionAndItsTapSequenceTogglesAdvancedSettings() {
        Activity settings = openSettings();
        // With advanced settings off (0 from resetSettings) the settings list has no advanced row.
        assertEquals(-1, rowIndex(settings.findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_ADVANCED));
        ActivityController<? extends Activity> appInfo = open(settings, SettingsActivity.Fragment.LISTID_APP_INFO, AppInfoActivity.class);

        TextView build = (TextView) appInfo.get().findViewById(R.id.text_build_number);
        String text = build.getText().toString();
        assertTrue(text, text.startsWith(ActivityUtils.getAppVersion()));
        assertTrue(text, text.contains(" beta"));
        assertTrue(text, text.contains("Expires 2010/12/31"));

        // Seven taps on the build number, then thirteen on the logo, toggle advanced settings; the
        // value and restart follow once the screen pauses.
        tap(build, 7);
        tap(appInfo.get().findViewById(R.id.device_logo), 13);
        appInfo.pause();

        assertEquals(Config.ADVANCED_SETTINGS_ENABLED, Settings.Advanced.Enabled.getValue());
        assertRestarted(appInfo.get());
        assertTrue(rowIndex(openSettings().findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_ADVANCED) >= 0);

        // Clears the record of killed processes so the second assertRestarted sees a new kill and
        // not the first one.
        ShadowProcess.clearKilledProcesses();
        appInfo = open(openSettings(), SettingsActivity.Fragment.LISTID_APP_INFO, AppInfoActivity.class);
        tap(appInfo.get().findViewById(R.id.text_build_number), 7);
        tap(appInfo.get().findViewById(R.id.device_logo), 13);
        appInfo.pause();

        // The same taps switch advanced settings back to 0.
        assertEquals(0, Settings.Advanced.Enabled.getValue());
        assertRestarted(appInfo.get());
    }

    @Test
    public void advancedSettingsToggleTheirValuesAndTheUiFollows() {
        Settings.Advanced.Enabled.setValue(Config.ADVANCED_SETTINGS_ENABLED);
        Activity advanced = open(openSettings(), SettingsActivity.Fragment.LISTID_ADVANCED, SettingsAdvancedActivity.class).get();
        // The fullscreen window flag is off before the setting is changed.
        assertFalse((advanced.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Row 103 turns fast scroll off, a change that applies without restarting.
        checkBoxOfRow((ListView) advanced.findViewById(R.id.ui_list), 103).performClick();
        assertFalse(Settings.Advanced.Ui_FastScrollEnabled.getValue());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Row 102 forces fullscreen, and that change restarts the app.
        checkBoxOfRow((ListView) advanced.findViewById(R.id.ui_list), 102).performClick();
        assertTrue(Settings.Advanced.Ui_ForceFullscreen.getValue());
        assertRestarted(advanced);

        Settings.load();
        assertTrue(Settings.Advanced.Ui_ForceFullscreen.getValue());
        assertFalse(Settings.Advanced.Ui_FastScrollEnabled.getValue());
        Activity settings = openSettings();
        // A settings screen opened after the change gets the fullscreen flag on its window.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void timeshiftBufferSizeIsChosenAndKept() {
        Activity settings = openSettings();
        clickRow(settings.findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_TIMESHIFT_BUFFER);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ESSeekBar seekBar = (ESSeekBar) popup.findViewById(R.id.timeshift_seekbar);
        // getPosition gives the buffer size for the slider's current step, which is then compared
        // with the stored size.
        seekBar.setProgress(200);
        long chosen = seekBar.getPosition();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(chosen, SettingsActivity.Fragment.getTimeshiftBufferSize(context));
        // Step 200 must give a size other than the default, or the first assertion would pass
        // without anything being saved.
        assertNotEquals(SettingsActivity.Fragment.DEFAULT_TIMESHIFT_BUFFER_SIZE, SettingsActivity.Fragment.getTimeshiftBufferSize(context));

        // reopened and confirmed without moving, the slider keeps the step and the value
        clickRow(openSettings().findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_TIMESHIFT_BUFFER);
        popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens at the stored step, so confirming without moving must keep the same
        // size.
        assertEquals(200, ((ESSeekBar) popup.findViewById(R.id.timeshift_seekbar)).getProgress());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(chosen, SettingsActivity.Fragment.getTimeshiftBufferSize(context));
    }

    @Test
    public void wifiAutoConnectIsSwitchedAndKept() {
        Activity settings = openSettings();
        clickRow(settings.findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_WIFI_AUTO_CONNECT);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox checkBox = (CheckBox) popup.findViewById(R.id.checkbox);
        // Checked because resetSettings turned auto connect on.
        assertTrue(checkBox.isChecked());
        checkBox.setChecked(false);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Settings.load();
        assertFalse(Settings.Global.WifiAutoConnectEnabled.getValue());
    }

    @Test
    public void satelliteScanOnANetstream4SatBoxDownloadsItsList() throws Exception {
        // Channel data for one transponder, written to external storage where the scan reads it.
        File air = new File(Environment.getExternalStorageDirectory(), "Transponder/S_11494000000");
        air.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(air)) {
            w.write("{\"tsid\":1101,\"onid\":1,\"orbitalPosition\":192,\"services\":[{\"sid\":28006,\"name\":\"Sat One\",\"provider\":\"Sat\",\"number\":1,\"events\":[]}]}");
        }
        // One DiSEqC position, set to the orbital position in the file and marked for scanning.
        Settings.Global.DiseqcPositions.setValue(1);
        Settings.Global.SatellitePositions.setValue(0, 192);
        Settings.Global.ScanSatellites.setValue(0, true);
        openSettings();
        // A SAT>IP box at the local address; the scan can only use it once it reports INITIALIZED.
        EyeTVDevice box = new EyeTVDeviceSATIP("NS4Sat", "127.0.0.1", 554, "Britevan Systems GmbH", "Netstream 4Sat", "uuid:1", "SN1", "DVBS2-4");
        Globals.setCurrentDevice(box, false);
        waitFor(() -> box.getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED);

        Activity settings = openSettings();
        Activity scan = open(settings, SettingsActivity.Fragment.LISTID_SCAN_CHANNELS, AutoscanDVBSActivity.class).get();
        // With a current box the scan downloads its channel list instead of tuning itself.
        assertTrue(scan.getIntent().getBooleanExtra("isDownload", false));
        TextView done = (TextView) scan.findViewById(R.id.button_done);
        // The done button gets its done text once the background scan finishes.
        waitFor(() -> scan.getString(R.string.autoscan_done_button).equals(done.getText().toString()));
        // The first channel of the first list must be the one service in the file.
        assertEquals("Sat One", Settings.Channels.ChannelList[0].getChannelList().getChannel(0).getName());

        // with the local list forced the box's tuner scans instead
        Settings.Advanced.Channels_ForceLocalList.setValue(true);
        clickRow(settings.findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_SCAN_CHANNELS);
        // The default true means a missing extra fails as well as a true one.
        assertFalse(shadowOf(settings).getNextStartedActivity().getBooleanExtra("isDownload", true));
        // Clears the current device and the file so later tests do not see them.
        Globals.setCurrentDevice(null, false);
        air.delete();
    }

    @Test
    public void wifiAutoConnectJoinsTheBoxNetworkInReach() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult box = new ScanResult();
        box.SSID = "Meron-7"; // the network of this build's Wi-Fi box, by its prefix
        // A capability string with no security flag makes the network an open one.
        box.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(box));

        clickRow(openSettings().findViewById(R.id.stdlist), SettingsActivity.Fragment.LISTID_WIFI_AUTO_CONNECT);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) popup.findViewById(R.id.message)).getText().toString();
        // The dialog text must name the box network that the scan found.
        assertTrue(text, text.contains("Wi-Fi of your Meron TV box when"));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Joining happens off the main thread, so the test waits until a network has been enabled.
        waitFor(() -> null != shadowOf(wifi).getLastEnabledNetwork());
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        // WifiConfiguration stores an SSID inside double quotes, so the quotes are part of the
        // expected value.
        assertEquals("\"Meron-7\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);
    }

    @Test
    public void privacyPolicyShowsItsText() {
        Activity privacy = open(openSettings(), SettingsActivity.Fragment.LISTID_PRIVACY_POLICY, PrivacyPolicyActivity.class).get();

        TextView content = (TextView) privacy.findViewById(R.id.tv_content);
        assertEquals(privacy.getString(R.string.privacy_policy_hint), content.getText().toString());
    }

    // The main menu's settings row, as a user taps it.
    private static Activity openSettings() {
        // Set on every call because openSettings is also used after settings reloads and restarts
        // in the middle of a test.
        Config.setNeedsSplashScreen(false);
        Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
        idle();
        clickRow(main.findViewById(R.id.stdlist), EyeTVMain.FOLDER_SETTINGS);
        // Returns the started SettingsActivity, built from the intent the menu sent.
        return started(main, SettingsActivity.class).get();
    }

    private static ActivityController<? extends Activity> open(Activity settings, int rowId, Class<? extends Activity> screen) {
        clickRow(settings.findViewById(R.id.stdlist), rowId);
        return started(settings, screen);
    }

    private static ActivityController<? extends Activity> started(Activity from, Class<? extends Activity> screen) {
        // The intent must name the expected screen; the screen is then built from it, set up, and
        // the looper drained.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static ListView listOf(View view) {
        // Takes a ListView itself, or a screen or view that holds one under stdlist.
        return (view instanceof ListView) ? (ListView) view : (ListView) view.findViewById(R.id.stdlist);
    }

    private static int rowIndex(View view, long id) {
        ListView list = listOf(view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getId() == id) {
                // Returns the first row whose ListItem id matches, or -1 when none does.
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(View view, long id) {
        int index = rowIndex(view, id);
        // The message names the missing row id when the lookup fails.
        assertTrue("row " + id, index >= 0);
        listOf(view).performItemClick(null, index, index);
        idle();
    }

    private static CheckBox checkBoxOfRow(ListView list, long id) {
        int index = rowIndex(list, id);
        assertTrue("row " + id, index >= 0);
        // getView with no view to reuse creates a new row view, so the test clicks that view's
        // checkbox, and its listener must write the setting.
        View row = list.getAdapter().getView(index, null, list);
        return (CheckBox) row.findViewById(R.id.check);
    }

    private static void enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The PIN is typed into the latest dialog, which must still be showing.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.text_pin)).setText(pin);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            // Taps are sent back to back, with no looper work between them.
            view.performClick();
        }
    }

    // ActivityUtils.restartApp: AppInfo as the new root, EyeTVMain on an alarm, the process killed.
    private static void assertRestarted(Activity from) {
        // The process must be killed, AppInfo started and an alarm set to start EyeTVMain again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent root = shadowOf(from).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), root.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) from.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(EyeTVMain.class.getName(), restart.getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 10 s, running main looper tasks each time; the deadline
        // assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // Runs only tasks already due; delayed tasks wait for the clock to move.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
