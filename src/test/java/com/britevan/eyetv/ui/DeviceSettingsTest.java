package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.EyeTVDeviceTivizen;
import com.britevan.eyetv.devices.EyeTVDeviceMeron;
import com.britevan.eyetv.devices.EyeTVDeviceNetstream;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ProductionItemTiled;
import com.britevan.eyetv.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import com.britevan.eyetv.hosts.SatIpServer;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Device info, device settings, the Netstream 4Sat screens and the firmware update, on stand-in
 * devices at 127.0.0.1 (behind the time limit: the splash screen is marked as shown).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Checked against the manufacturer row and passed to both the directly built box and the
     * SAT>IP server.
     */
    private static final String NS4SAT_MAKER = "Britevan Systems GmbH"; // the maker the code checks for

    /**
     * The device that is current after the app starts; tearDown keeps it and makes it current
     * again.
     */
    private EyeTVDevice mAppDevice;
    private SatIpServer mSatIp = null;
    /**
     * Read when the test object is built, so tearDown can restore the flag after the firmware test
     * clears it.
     */
    private final boolean mDetectMeron = Feature.Device.DetectMeron;

    @Before
    public void setUp() {
        Config.setNeedsSplashScreen(false);
        // Reset to 0 so the profile test's later value of 2 shows a real change.
        Settings.Global.TranscodingProfile.setValue(0);
        // Cleared so an earlier test's session cannot suppress the firmware offer.
        Globals.setIgnoreFirmwareUpdateForThisSession(false);
        // the app's start adds its built-in devices; the tests' devices come after it
        Robolectric.buildActivity(EyeTVMain.class).setup();
        idle();
        mAppDevice = Globals.getCurrentDevice();
    }

    @After
    public void tearDown() {
        // Only the SSDP test starts a server.
        if (mSatIp != null)
            mSatIp.stop();
        Feature.Device.DetectMeron = mDetectMeron;
        Feature.Debug.AppIsForProduction = false;
        Settings.Device.DiscoveryAddress.setValue("");
        Globals.stopIPDeviceDiscovery();
        // Removes every device a test added, keeping the app's own.
        for (EyeTVDevice device : Globals.getDiscoveredDevices()) {
            if (device != mAppDevice)
                Globals.removeDiscoveredDevice(device, true);
        }
        Globals.setCurrentDevice(mAppDevice, false);
    }

    /** Info shows kind, name, address, tuner, firmware, serial, MAC; a battery device is reset after asking. */
    @Test
    public void deviceInfoShowsTheDeviceAndFactoryResetResetsIt() throws Exception {
        select(netstream4Sat());
        // Row id 6 of the device settings list opens the info screen.
        Activity info = open(openDeviceSettings(), 6, DeviceInfoActivity.class);
        assertEquals(info.getString(R.string.settings_current_device_info, "NS4Sat"), ((TextView) info.findViewById(R.id.titlebar_flat_caption)).getText().toString());
        ListView rows = (ListView) info.findViewById(R.id.stdlist);
        assertEquals(NS4SAT_MAKER, value(rows, R.string.device_info_manufacturer));
        assertEquals("127.0.0.1", value(rows, R.string.device_info_ip_address));
        assertEquals("00:11:22:33:44:AA", value(rows, R.string.device_info_mac_address));
        assertTrue(value(rows, R.string.device_info_tuner_type).length() > 0);
        assertNotEquals("", value(rows, R.string.device_info_firmware_version));
        assertNotEquals("Netstream 4Sat", value(rows, R.string.device_info_firmware_version)); // not its model

        EyeTVDevice tivizen = select(new EyeTVDeviceTivizen("Pocket", "127.0.0.1", 8000));
        // A timeout of 30 gives the reset something to clear; the cached value is polled until the
        // device has taken it.
        tivizen.setPropertyScalarValue(pglue.kCEGenericDevicePropertyAutoShutdownTimeout, 30);
        waitFor(() -> tivizen.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyAutoShutdownTimeout) == 30);
        info = open(openDeviceSettings(), 6, DeviceInfoActivity.class);
        rows = (ListView) info.findViewById(R.id.stdlist);
        assertTrue(value(rows, R.string.settings_battery).length() > 0);
        assertNotEquals("", value(rows, R.string.device_info_firmware_version));

        // Row 10 is the factory reset; it asks first, and the positive button confirms.
        clickRow(rows, 10);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset has run when a new dialog, the done message, has replaced the question and is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(info.getString(R.string.tivizen_settings_reset_done_title, "Pocket"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The reset brings the cached timeout back to 0.
        assertEquals(0, tivizen.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyAutoShutdownTimeout));

        select(new EyeTVDeviceNetstream("Box", "127.0.0.1", 5004)); // its device settings list no info row
        // With no info row to click, the info screen is built directly.
        rows = list(Robolectric.buildActivity(DeviceInfoActivity.class).setup().get());
        assertNotEquals("", value(rows, R.string.device_info_firmware_version));
        assertNotEquals("", value(rows, R.string.device_info_serial_no));
    }

    /** Rename, sleep timer, network and transcoding profile reach the device and show after a reload. */
    @Test
    public void deviceSettingsChangesReachTheDevice() throws Exception {
        // Found over SSDP rather than selected, so the settings are sent to a running SAT>IP
        // server.
        EyeTVDeviceSATIP box = netstream4SatOverSsdp();
        Activity settings = openDeviceSettings();

        // Row 15 renames the device; the new name must come back in the cached property.
        clickRow(list(settings), 15);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.text)).setText("Attic");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Attic".equals(box.getCachedPropertyString(pglue.kCEGenericDevicePropertyDeviceName)));

        // Row 12 opens the network dialog; waitForRow is used because the box's rows appear only
        // after it answers.
        clickRow(waitForRow(settings, 12), 12);
        AlertDialog network = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) network.findViewById(R.id.dhcp)).setChecked(false);
        ((EditText) network.findViewById(R.id.ip_address)).setText("192.168.7.20");
        ((EditText) network.findViewById(R.id.netmask)).setText("255.255.255.0");
        ((EditText) network.findViewById(R.id.gateway)).setText("192.168.7.1");
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        clickRow(waitForRow(settings, 14), 14);
        AlertDialog profiles = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses position 2 of the profile list, which is expected in the global setting
        // afterwards.
        profiles.getListView().performItemClick(null, 2, 2);
        profiles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, Settings.Global.TranscodingProfile.getValue());

        // reload: a new screen reads everything back from the box
        box.getNetstream4SatSettings().mIpSettings = new com.britevan.eyetv.Netstream4SatSettings.IpSettings();
        settings = openDeviceSettings();
        assertEquals("Attic", value(list(settings), R.string.ns4sat_device_settings_device_name));
        assertEquals("192.168.7.20", value(list(settings), R.string.ns4sat_network_settings));
        clickRow(waitForRow(settings, 14), 14);
        // The profile dialog must open with the saved position 2 checked.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        EyeTVDevice tivizen = select(new EyeTVDeviceTivizen("Pocket", "127.0.0.1", 8000));
        settings = openDeviceSettings();
        // Row 2 of the battery device opens the sleep timer; its second entry is expected to set
        // 10.
        clickRow(list(settings), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> tivizen.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyAutoShutdownTimeout) == 10);
        assertNotEquals("", value(list(openDeviceSettings()), R.string.settings_shutdown_timeout));
    }

    /** A fixed address with a broken netmask is refused with its message and not sent to the box. */
    @Test
    public void invalidNetworkSettingIsRefused() throws Exception {
        select(netstream4Sat());
        Activity settings = openDeviceSettings();
        String dhcp = settings.getString(R.string.ns4sat_network_settings_dhcp);
        // The box starts on DHCP.
        assertEquals(dhcp, value(list(settings), R.string.ns4sat_network_settings));

        clickRow(waitForRow(settings, 12), 12);
        AlertDialog network = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) network.findViewById(R.id.dhcp)).setChecked(false);
        ((EditText) network.findViewById(R.id.ip_address)).setText("192.168.7.20");
        ((EditText) network.findViewById(R.id.netmask)).setText("255.0.255.0");
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The refusal is a new showing dialog whose message is the netmask error.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(settings.getString(R.string.networkconfiguration_error_netmask), ((TextView) refused.findViewById(R.id.message)).getText().toString());
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Still DHCP after reopening, so nothing reached the box.
        assertEquals(dhcp, value(list(openDeviceSettings()), R.string.ns4sat_network_settings));
    }

    /** LNB system Unicable with equipment and an input band, then name and PIN: all committed to the box. */
    @Test
    public void netstream4SatLnbAndNameAndPinAreCommitted() throws Exception {
        EyeTVDeviceSATIP box = (EyeTVDeviceSATIP) select(netstream4Sat());
        // Row 13 opens the tuner LNB setup.
        Activity lnb = open(openDeviceSettings(), 13, Netstream4SatTunerLNBSetupActivity.class);

        // Item 2 of the system choice is expected to be Unicable, which the committed JSON
        // confirms below.
        clickRow((ListView) lnb.findViewById(R.id.system_list), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        clickRow((ListView) lnb.findViewById(R.id.unicable_system_list), 0);
        AlertDialog equipment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) equipment.findViewById(R.id.manufacturer)).setSelection(0);
        ((Spinner) equipment.findViewById(R.id.product)).setSelection(0);
        equipment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        clickRow((ListView) lnb.findViewById(R.id.inputs_list), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The first input gets band item 1; the wait ends when the committed configuration
        // contains 1210000.
        waitFor(() -> box.getCachedPropertyString(pglue.kCEGenericDevicePropertyLNBConfiguration).contains("1210000"));

        JSONObject committed = new JSONObject(box.getCachedPropertyString(pglue.kCEGenericDevicePropertyLNBConfiguration));
        assertEquals(pglue.kCEGenericDeviceEquipmentControlTypeUnicable, committed.getInt("system"));
        assertEquals("EN 50494", committed.getJSONObject("unicable").getString("manufacturer"));
        assertTrue(committed.getJSONObject("unicable").getJSONArray("inputs").getJSONObject(0).getBoolean("configured"));

        // Row 11 opens the box's device screen, where rows 0 and 1 are the name and the PIN.
        Activity device = open(openDeviceSettings(), 11, Netstream4SatDeviceSettingsActivity.class);
        clickRow(list(device), 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.text)).setText("Cellar");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickRow(list(device), 1);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin)).setText("4321");
        ((EditText) pin.findViewById(R.id.pin_repeat)).setText("4321");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the name is awaited; the PIN is checked after the reload.
        waitFor(() -> "Cellar".equals(box.getCachedPropertyString(pglue.kCEGenericDevicePropertyDeviceName)));

        // reload from the box
        box.getNetstream4SatSettings().mPin = "";
        Activity settings = openDeviceSettings();
        assertEquals("4321", box.getNetstream4SatSettings().mPin);
        assertEquals(settings.getString(R.string.lnbsetup_configuration_unicable), value(list(settings), R.string.ns4sat_tuner_lnb_setup));
    }

    /** An older firmware is offered for update; the upload shows progress, ends with done, the device is re-discovered. */
    @Test
    public void firmwareUpdateIsOfferedAndUploaded() throws Exception {
        Feature.Device.DetectMeron = false; // a build without Meron devices offers firmware updates
        ResourceUtils.copySianoMeronFirmware(true);
        EyeTVDevice stick = select(new EyeTVDeviceMeron("Meron", "127.0.0.1", 80, "00:11:22:33:44:55"));
        assertTrue(stick.getFirmwareUpdate().getRequired());

        // A new main screen checks the current device and shows the offer.
        Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
        idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView percent = (TextView) progress.findViewById(R.id.percent);
        // The upload has started once the percentage has left 0%.
        waitFor(() -> !"0%".equals(percent.getText().toString()));

        // The progress dialog is replaced when the upload ends; the new dialog's title must be the
        // done message.
        waitFor(() -> progress != ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.generic_firmware_update_done_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // After the update the device is dropped from discovery; adding it back makes it
        // initialize again, and it then needs no update.
        assertFalse(Globals.getDiscoveredDevices().contains(stick));
        Globals.addDiscoveredDevice(stick, true, false, true);
        waitFor(() -> stick.getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED);
        assertFalse(stick.getFirmwareUpdate().getRequired());
    }

    /** Production build: the box's Wi-Fi is found, its old firmware checked, all updated, then tuned. */
    @Test
    public void productionSearchCheckUpdateAndTune() throws Exception {
        Feature.Debug.AppIsForProduction = true; // as a production build sets it
        // Discovery is pointed at the loopback address.
        Settings.Device.DiscoveryAddress.setValue("127.0.0.1");
        ResourceUtils.copySianoMeronFirmware(true);
        // A file for 690 MHz holding one service, which the tune step looks for.
        File air = new File(Environment.getExternalStorageDirectory(), "Transponder/T_690000000");
        air.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(air)) { // carries the service the production tune asks for
            w.write("{\"tsid\":6144,\"onid\":8468,\"services\":[{\"sid\":256,\"name\":\"Das Erste\",\"provider\":\"ARD\",\"number\":1,"
                    + "\"radio\":false,\"audio\":[\"deu\"],\"subtitles\":[],\"events\":[]}]}");
        }
        // Reports the active network as Wi-Fi.
        Context app = onWifi();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One open network with the box's SSID in the scan results.
        ScanResult box = new ScanResult();
        box.SSID = "Meron-7";
        box.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(box));

        Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
        idle();
        View cancel = main.findViewById(R.id.button_update_cancel);
        ListView boxes = (ListView) main.findViewById(R.id.fragment_panel).findViewById(R.id.stdlist);
        // Waits until row 0 of the box list is the scanned network.
        waitFor(() -> rowIndex(boxes, 0) >= 0 && "Meron-7".equals(((ListItem) boxes.getAdapter().getItem(0)).getCaption()));
        ProductionItemTiled row = (ProductionItemTiled) boxes.getAdapter().getItem(0);

        // the phone joins the network the app enabled, as Android would
        BooleanSupplier joined = () -> {
            // Once the app has enabled a network that the connection info does not name yet, the
            // info is set to it; Android returns SSIDs in quotes, hence the quoted compare. The
            // supplier reports done when cancel is disabled.
            if (shadowOf(wifi).getLastEnabledNetwork() != null && !"\"Meron-7\"".equals(wifi.getConnectionInfo().getSSID())) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID("Meron-7");
                shadowOf(info).setBSSID("0a:0b:0c:0d:0e:07");
                shadowOf(wifi).setConnectionInfo(info);
            }
            return !cancel.isEnabled();
        };
        // Steps are rows of the main list, chosen by the fragment's action ids; each step ends
        // when cancel is disabled.
        clickRow(list(main), ProductionFirmwareUpdateActivity.Fragment.PA_CHECKFIRMWARE);
        waitFor(joined);
        assertEquals(ProductionFirmwareUpdateActivity.Fragment.ProdState.UpdateRequired, row.getState());

        clickRow(list(main), ProductionFirmwareUpdateActivity.Fragment.PA_UPDATEFIRMWARE);
        waitFor(() -> !cancel.isEnabled());
        assertEquals("Device updated and rebooting...", text(boxes));
        // After the update the current device reports firmware 1.0.
        assertEquals("1.0", Globals.getCurrentDevice().getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName));

        clickRow(list(main), ProductionFirmwareUpdateActivity.Fragment.PA_TUNE);
        waitFor(() -> !cancel.isEnabled());
        assertEquals(ProductionFirmwareUpdateActivity.Fragment.ProdState.TuneOk, row.getState());
        air.delete();
    }

    // ---

    private static EyeTVDevice netstream4Sat() {
        // The maker, model, UUID, serial and tuner string match those given to the SAT>IP server
        // in netstream4SatOverSsdp.
        return new EyeTVDeviceSATIP("NS4Sat", "127.0.0.1", 554, NS4SAT_MAKER, "Netstream 4Sat", "uuid:50c958a8-e839-4b96-b7ae-0011223344aa", "SN1", "DVBS2-4");
    }

    /** The box as a user's is found: its SAT>IP server answers the app's SSDP search on the network. */
    private EyeTVDeviceSATIP netstream4SatOverSsdp() throws Exception {
        mSatIp = new SatIpServer("NS4Sat", NS4SAT_MAKER, "Netstream 4Sat", "SN1", "DVBS2-4");
        // The server starts, discovery targets loopback, and a connectivity broadcast on Wi-Fi
        // starts the app's search; the wait ends when an initialized SAT>IP device is current.
        mSatIp.start();
        Settings.Device.DiscoveryAddress.setValue("127.0.0.1");
        onWifi().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceSATIP
                && Globals.getCurrentDevice().getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED);
        return (EyeTVDeviceSATIP) Globals.getCurrentDevice();
    }

    private static Context onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Adds a Wi-Fi transport to the active network's capabilities in Robolectric's
        // connectivity manager.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return app;
    }

    private static EyeTVDevice select(EyeTVDevice device) throws Exception {
        // Makes the device current without the flag set and waits until it is initialized.
        Globals.setCurrentDevice(device, false);
        waitFor(() -> device.getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED);
        return device;
    }

    // Main menu → Settings → Device settings, as a user taps them.
    private static Activity openDeviceSettings() throws Exception {
        Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
        idle();
        // Each tap starts the next screen, which started builds from the recorded intent.
        clickRow(list(main), EyeTVMain.FOLDER_SETTINGS);
        Activity settings = started(main, SettingsActivity.class);
        clickRow(list(settings), SettingsActivity.Fragment.LISTID_DEVICE_SETTINGS);
        Activity device = started(settings, DeviceSettingsActivity.class);
        EyeTVDevice current = Globals.getCurrentDevice();
        // The SAT>IP box's rows come only once it has answered, so row 12 is awaited.
        if (current instanceof EyeTVDeviceSATIP) // rows come once the box has answered
            waitForRow(device, 12);
        return device;
    }

    private static Activity open(Activity from, long rowId, Class<? extends Activity> screen) throws Exception {
        clickRow(list(from), rowId);
        return started(from, screen);
    }

    private static Activity started(Activity from, Class<? extends Activity> screen) {
        // Takes the next intent the source screen started and checks its class; with nothing
        // started the intent is null and the call fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(ListView list) {
        // Builds row 0's view and reads its value field.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.stdlist);
    }

    private static ListView waitForRow(Activity activity, long id) throws Exception {
        waitFor(() -> rowIndex(list(activity), id) >= 0);
        return list(activity);
    }

    private static int rowIndex(ListView list, long id) {
        // Linear search by item id, returning -1 when absent; every item is cast to ListItem.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(ListView list, long id) {
        int index = rowIndex(list, id);
        // Fails, naming the id, when no row has it; otherwise clicks with a newly built row view,
        // its index and its id, then drains the looper.
        assertTrue("row " + id, index >= 0);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, id);
        idle();
    }

    /** The value shown next to the label with the given string id. */
    private static String value(ListView list, int labelId) {
        String label = list.getContext().getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows match by caption against the resolved label string; the first match wins, and a
            // new view is inflated to read its value.
            if (item instanceof DoubleTextItemTiled && label.equals(((DoubleTextItemTiled) item).getCaption())) {
                View row = ((DoubleTextItemTiled) item).getView(android.view.LayoutInflater.from(list.getContext()), null, list);
                return ((TextView) row.findViewById(R.id.value)).getText().toString();
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Ten seconds of wall time; each round sleeps 10 ms for background threads and advances
        // the main looper by 100 ms, so delayed posts run too.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void idle() {
        // Runs only the tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
