/*
 * Drives the DVB-T and DVB-S autoscan screens under Robolectric against transponder files in
 * external storage, which the file device serves. Each test writes JSON service files with layAir,
 * named by band and frequency. startScreen then clears and saves the channel lists and opens the
 * screen. waitFor polls while the scan thread reports through the main looper, and Settings.load()
 * finally checks what reached disk. The DVB-S tests first set two satellite positions with
 * twoPositions and pick a frequency only one position scans, so each file can land in only one
 * list.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.SatelliteFrequencies;
import com.britevan.eyetv.devices.EyeTVDeviceFile;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Channel scans on transponder files through the file device: DVB-T with the scan button, DVB-S
 * over the configured satellite positions.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoscanTest {

    @Test
    public void dvbtScanSavesServicesInOrder() throws Exception {
        // Two files on two frequencies; the test expects services in frequency order, then in file
        // order within a file.
        layAir("T_474000000", "One", "Two");
        layAir("T_482000000", "Three");
        final Activity activity = startScreen(AutoscanDVBTActivity.class, null);
        final Button scan = (Button) activity.findViewById(R.id.button_scan);

        scan.performClick();
        // The scan counts as finished when the button shows the done label.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scan.getText().toString().equals(activity.getString(R.string.autoscan_done_button));
            }
        });

        List<String> expected = Arrays.asList("One", "Two", "Three");
        // The same three names are checked in the setting, in the Globals list for slot 0, and
        // after a reload from disk.
        assertEquals(expected, names(Settings.Channels.ChannelList[0].getChannelList()));
        assertEquals(expected, names(Globals.getChannelList(0)));
        // The results text only has to contain the count 3.
        assertTrue(((TextView) activity.findViewById(R.id.scan_results)).getText().toString().contains("3"));
        Settings.load();
        assertEquals(expected, names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    @Test
    public void cancelledScanSavesNothing() throws Exception {
        layAir("T_474000000", "One", "Two");
        Activity activity = startScreen(AutoscanDVBTActivity.class, null);
        final Button scan = (Button) activity.findViewById(R.id.button_scan);

        scan.performClick();
        // The second click, while the scan runs, cancels it; completion is seen when the button is
        // visible again.
        scan.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scan.getVisibility() == View.VISIBLE;
            }
        });

        assertEquals(activity.getString(R.string.scan_button_scan_all), scan.getText().toString());
        Settings.load();
        // names() gives an empty list for a null list too, so a list that was never saved or a
        // cleared one both pass.
        assertEquals(new ArrayList<String>(), names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    @Test
    public void scanStoppedByPauseSavesNothing() throws Exception {
        layAir("T_474000000", "One", "Two");
        startScreen(AutoscanDVBTActivity.class, null);
        // A separate controller is built so this screen can be paused and resumed.
        ActivityController<AutoscanDVBTActivity> screen = Robolectric.buildActivity(AutoscanDVBTActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), AutoscanDVBTActivity.class)).setup();
        final Activity activity = screen.get();
        final Button scan = (Button) activity.findViewById(R.id.button_scan);
        final TextView results = (TextView) activity.findViewById(R.id.scan_results);

        scan.performClick();
        screen.pause().resume(); // the looper is not idled, so the finish of the stopped scan is still to come
        // The progress text being replaced shows that the stopped scan has reported its end.
        waitFor(() -> !results.getText().toString().equals(activity.getString(R.string.autotune_progress)));

        assertEquals(activity.getString(R.string.scan_button_scan_all), scan.getText().toString());
        Settings.load();
        assertEquals(new ArrayList<String>(), names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    @Test
    public void dvbsScanFillsOneListPerPosition() throws Exception {
        IntVector[] lists = twoPositions(true);
        // frequencyOnlyIn gives a frequency of position 0 that position 1 lacks, so only the scan
        // of position 0 can find this file.
        layAir("S_" + frequencyOnlyIn(lists[0], lists[1]) * 1000L, "Sat A"); // kHz in the list, Hz in the name
        layAir("S_" + frequencyOnlyIn(lists[1], lists[0]) * 1000L, "Sat B1", "Sat B2");

        // Both positions are requested; the test presses no button and only waits for the done
        // label.
        final Activity activity = startDvbs(true, true);
        final Button done = (Button) activity.findViewById(R.id.button_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.getText().toString().equals(activity.getString(R.string.autoscan_done_button));
            }
        });

        Settings.load();
        assertEquals(Arrays.asList("Sat A"), names(Settings.Channels.ChannelList[0].getChannelList()));
        assertEquals(Arrays.asList("Sat B1", "Sat B2"), names(Settings.Channels.ChannelList[1].getChannelList()));
    }

    @Test
    public void dvbsRescanScansAgain() throws Exception {
        IntVector[] lists = twoPositions(false);
        // Position 1 is not scanned here, so the first pass finds nothing.
        layAir("S_" + frequencyOnlyIn(lists[1], lists[0]) * 1000L, "Sat B1"); // not on position 0

        final Activity activity = startDvbs(true, false);
        final Button done = (Button) activity.findViewById(R.id.button_done);
        // After the empty pass, the test expects the done button to offer a rescan.
        waitFor(() -> done.getText().toString().equals(activity.getString(R.string.autotune_rescan)));
        // Position 0's file is written only now, so only the rescan can find Sat A.
        layAir("S_" + frequencyOnlyIn(lists[0], lists[1]) * 1000L, "Sat A");
        done.performClick();
        waitFor(() -> done.getText().toString().equals(activity.getString(R.string.autoscan_done_button)));

        Settings.load();
        assertEquals(Arrays.asList("Sat A"), names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    // Two satellite positions, the second scanned or not; returns their frequency lists.
    private static IntVector[] twoPositions(boolean scanSecond) {
        // Two positions stored as 192 and 130, each flagged for scanning or not by index.
        Settings.Global.DiseqcPositions.setValue(2);
        Settings.Global.SatellitePositions.setValue(0, 192);
        Settings.Global.SatellitePositions.setValue(1, 130);
        Settings.Global.ScanSatellites.setValue(0, true);
        Settings.Global.ScanSatellites.setValue(1, scanSecond);
        // Built after the settings are written, then asked for each position's list by index.
        SatelliteFrequencies frequencies = new SatelliteFrequencies();
        return new IntVector[] { frequencies.getScanList(0), frequencies.getScanList(1) };
    }

    private Activity startDvbs(boolean first, boolean second) throws Exception {
        // isDownload is false, and useDiseqPos holds one flag per position; only the first two
        // come from the arguments.
        Intent args = new Intent();
        args.putExtra("isDownload", false);
        args.putExtra("useDiseqPos", new boolean[] { first, second, false, false });
        return startScreen(AutoscanDVBSActivity.class, args);
    }

    // Clears the channel lists, makes the file device on the laid air current and opens the screen.
    private Activity startScreen(Class<? extends Activity> screen, Intent args) throws Exception {
        // Every slot is set to null and saved, so lists from an earlier test neither show nor
        // survive a reload.
        for (int i = 0; i < Settings.Channels.ChannelList.length; i++) {
            Settings.Channels.ChannelList[i].setValue(null);
        }
        Settings.Channels.save();
        // The file device is made current before the screen is built, so the scan reads the
        // written files.
        Globals.setCurrentDevice(EyeTVDeviceFile.getDevice(), true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (null != args) {
            intent.putExtras(args);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void layAir(String fileName, String... services) throws Exception {
        // Files go in the file device's transponder folder; a name such as T_474000000 is the band
        // letter and the frequency in Hz.
        File folder = new File(Environment.getExternalStorageDirectory(), EyeTVDeviceFile.FILEDEVICE_TRANSPONDER_PATH);
        folder.mkdirs();
        StringBuilder json = new StringBuilder("{\"tsid\":1,\"onid\":8468,\"services\":[");
        for (int i = 0; i < services.length; i++) {
            // Services get sid 100+i and number i+1 in argument order; names are written
            // unescaped, so they must not contain quotes or backslashes.
            json.append(i > 0 ? "," : "").append("{\"sid\":").append(100 + i).append(",\"name\":\"").append(services[i])
                .append("\",\"provider\":\"P\",\"number\":").append(i + 1).append(",\"radio\":false,\"events\":[]}");
        }
        json.append("]}");
        FileOutputStream out = new FileOutputStream(new File(folder, fileName));
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
    }

    /**
     * Returns the first entry of list that no entry of other equals, e.g. {10, 20} against {10,
     * 30} gives 20; fails the test if every entry is shared.
     */
    private static int frequencyOnlyIn(IntVector list, IntVector other) {
        for (int i = 0; i < list.size(); i++) {
            boolean shared = false;
            for (int j = 0; j < other.size(); j++) {
                shared |= list.get(i) == other.get(j);
            }
            if (!shared) {
                return list.get(i);
            }
        }
        throw new AssertionError("no frequency of its own");
    }

    private static List<String> names(ChannelList list) {
        List<String> names = new ArrayList<String>();
        // A null list yields an empty result.
        for (int i = 0; (null != list) && (i < list.getCount()); i++) {
            names.add(list.getChannel(i).getName());
        }
        return names;
    }

    // The scan runs on its own thread and reports through a handler on the main looper.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of 25 ms, about ten seconds; each round drains the main looper first,
        // so posted results are applied before the condition is read.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("the scan did not finish");
    }
}
