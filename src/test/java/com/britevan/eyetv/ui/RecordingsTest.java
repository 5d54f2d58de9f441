/*
 * Robolectric tests for the recordings list, its sort orders, the details screen, playback and
 * delete. They run against three JSON recording files written before every test. layRecordings
 * empties the recordings folder, writes the files and asks EyeTVApp.Recordings to rescan. Because
 * the rescan finishes on another thread, it then polls until all three are loaded. Each test sets
 * Settings.Global.RecordingsSortOrder first, so adapter row indices stand for known titles. The
 * list, details and player screens are reached by clicking rows and building the activities from
 * the intents they start.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDevicePlayRecording;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.recordings.Recording;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.FlatUiUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Recordings list, sort orders, details, playback and delete, on recording files as the stand-in
 * recorder writes them into the recordings folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Before
    public void layRecordings() throws Exception {
        Config.setNeedsSplashScreen(false);
        File folder = new File(Config.getRecordingPath());
        folder.mkdirs();
        // Clears files left from earlier tests, for example a deleted or extra recording, so that
        // exactly three are found.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // title, episode, start (s), duration (s)
        layRecording(folder, "Bravo", "Part two", 3000, 600);
        layRecording(folder, "alpha", "", 1000, 1800);
        layRecording(folder, "Charlie", "Finale", 2000, 60);
        // The rescan completes in the background, so the next line polls for its result.
        EyeTVApp.Recordings.updateRecordings(true);
        waitFor(() -> EyeTVApp.Recordings.getRecordings().size() == 3);
    }

    @Test
    public void listSortsByEachOrderAndKeepsTheChoice() throws Exception {
        // Order 0 is newest first: starts 3000 (Bravo), 2000 (Charlie), 1000 (alpha).
        Settings.Global.RecordingsSortOrder.setValue(0);
        FragmentActivity list = Robolectric.buildActivity(RecordingsListActivity.class).setup().get();
        RecordingsListActivity.Fragment fragment = fragment(list, RecordingsListActivity.Fragment.class);
        assertEquals(Arrays.asList("Bravo", "Charlie", "alpha"), titles(fragment));

        // The position in this list is both the dialog item clicked and the value the setting must
        // then hold.
        List<List<String>> expected = Arrays.asList(
            Arrays.asList("Bravo", "Charlie", "alpha"),   // date, newest first
            Arrays.asList("alpha", "Charlie", "Bravo"),   // date, oldest first
            Arrays.asList("alpha", "Bravo", "Charlie"),   // title A-Z
            Arrays.asList("Charlie", "Bravo", "alpha"),   // title Z-A
            Arrays.asList("alpha", "Bravo", "Charlie"),   // duration, longest first
            Arrays.asList("Charlie", "Bravo", "alpha"));  // duration, shortest first
        // Counting down from 5, every click changes the shown order; the next list never equals
        // the previous one, so a click that did nothing would fail.
        for (int order = 5; order >= 0; order--) {
            // The sort action opens a list dialog; the latest alert dialog is that one.
            fragment.onActionButtonClicked(FlatUiUtils.ActionButton.SORT, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected.get(order), titles(fragment));
            assertEquals(order, Settings.Global.RecordingsSortOrder.getValue());
        }

        fragment.onActionButtonClicked(FlatUiUtils.ActionButton.SORT, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Reloading settings from storage and building a new list checks that choice 3 (title Z-A)
        // was saved, not only held in memory.
        Settings.load();
        FragmentActivity again = Robolectric.buildActivity(RecordingsListActivity.class).setup().get();
        assertEquals(expected.get(3), titles(fragment(again, RecordingsListActivity.Fragment.class)));
    }

    @Test
    public void detailsShowTheRecordingAndPlayItToItsEnd() throws Exception {
        // Order 2 sorts by title A-Z, so row 0 is "alpha", the 1800 s recording.
        Settings.Global.RecordingsSortOrder.setValue(2);
        Activity details = openDetails(0);   // "alpha", 1800 s
        RecordingDetailsActivity.Fragment fragment = fragment((FragmentActivity) details, RecordingDetailsActivity.Fragment.class);
        assertEquals("alpha", ((TextView) fragment.findViewById(R.id.title_flat)).getText().toString());
        assertTrue(((TextView) fragment.findViewById(R.id.description)).getText().toString().contains("About alpha"));

        fragment.findViewById(R.id.buttonplay).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayViewActivity.class.getName(), play.getComponent().getClassName());
        // The player is told by this extra that it plays a recorded file.
        assertTrue(play.getBooleanExtra("isRecording", false));

        PlayViewActivity player = Robolectric.buildActivity(PlayViewActivity.class, play).setup().get();
        // Moves the main looper clock 3 s so that tasks the player delays run before its current
        // device is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EyeTVDevice device = player.getCurrentDevice();
        assertTrue(device instanceof EyeTVDevicePlayRecording);
        EyeTVDevice.PlaybackTimes times = times(device);
        // Times are in 90 kHz ticks: 1800 s × 90000 = 162,000,000 ticks from minimum to maximum.
        assertEquals(1800L * 90000L, times.maximum90 - times.minimum90);

        // Paused first so current90 stands still while the skip is measured.
        player.playerTogglePause();
        assertTrue(device.playerIsPaused());
        long before = times(device).current90;
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // MEDIA_NEXT moves 30 s ahead: 30 × 90000 = 2,700,000 ticks.
        assertEquals(before + 30L * 90000L, times(device).current90);

        // Scrub to one second before the end and play on: playback stops at the end.
        device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue(), times.maximum90 - 90000L);
        device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_None.swigValue(), times.maximum90 - 90000L + 1);
        player.playerTogglePause();
        assertFalse(device.playerIsPaused());
        // times was read before the seek, so maximum90 is the fixed end; current90 must reach
        // exactly that value.
        waitFor(() -> times(device).current90 == times.maximum90);
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRow() throws Exception {
        // Title order A-Z makes row 1 "Bravo": alpha, Bravo, Charlie.
        Settings.Global.RecordingsSortOrder.setValue(2);
        ActivityController<RecordingsListActivity> listController = Robolectric.buildActivity(RecordingsListActivity.class).setup();
        RecordingsListActivity.Fragment list = fragment(listController.get(), RecordingsListActivity.Fragment.class);
        ListItem row = list.mList.getAdapter().getItems()[1];   // "Bravo"
        // The file path is kept before deleting, as the recording object is no longer listed
        // afterwards.
        File file = new File(((Recording) row.getExtraObject()).getFilePath());
        list.onItemClicked(row, null);
        Activity details = Robolectric.buildActivity(RecordingDetailsActivity.class, shadowOf(listController.get()).getNextStartedActivity()).setup().get();
        RecordingDetailsActivity.Fragment fragment = fragment((FragmentActivity) details, RecordingDetailsActivity.Fragment.class);

        fragment.findViewById(R.id.buttonremove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Bravo"));
        // Cancelling must leave both the file and the details screen in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertFalse(details.isFinishing());

        fragment.findViewById(R.id.buttonremove).performClick();
        // Confirming deletes the file and finishes the details screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(details.isFinishing());

        // Pausing and resuming the list makes it rebuild its rows without the deleted recording.
        listController.pause().resume();
        assertEquals(Arrays.asList("alpha", "Charlie"), titles(list));
        // A fresh rescan of the folder must also find only two files.
        EyeTVApp.Recordings.updateRecordings(true);
        waitFor(() -> EyeTVApp.Recordings.getRecordings().size() == 2);
    }

    /** Waits (at most 10 s) for what a background thread produces. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 400 rounds of 25 ms, which is 10 s; each round runs main looper tasks so results
        // posted from the background thread arrive.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    // A recording file as the stand-in recorder finishes it: JSON named after the event's title.
    private static void layRecording(File folder, String title, String episode, long start, long duration) throws Exception {
        // Fields the recordings code reads from a finished recording; bytes is set to duration ×
        // 1000, so 600 s gives 600000.
        JSONObject info = new JSONObject();
        info.put("title", title);
        info.put("episode", episode);
        info.put("description", "About " + title);
        info.put("category", 2);
        info.put("channel", "One");
        info.put("start", start);
        info.put("radio", false);
        info.put("audio", new JSONArray(Arrays.asList("deu")));
        info.put("subtitles", new JSONArray());
        info.put("duration", duration);
        info.put("bytes", duration * 1000L);
        // The file is named after the title with ".rec", so two recordings with the same title
        // would overwrite each other.
        FileOutputStream out = new FileOutputStream(new File(folder, title + ".rec"));
        out.write(info.toString().getBytes("UTF-8"));
        out.close();
    }

    private static Activity openDetails(int row) {
        FragmentActivity list = Robolectric.buildActivity(RecordingsListActivity.class).setup().get();
        RecordingsListActivity.Fragment fragment = fragment(list, RecordingsListActivity.Fragment.class);
        // row is an index into the list in its current sort order, which the caller sets first.
        fragment.onItemClicked(fragment.mList.getAdapter().getItems()[row], null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordingDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the chosen recording reaches the details screen
        // through its extras.
        return Robolectric.buildActivity(RecordingDetailsActivity.class, intent).setup().get();
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // Idles first so pending fragment transactions are committed before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (!type.isInstance(fragment)) {
            // Fails with the expected type's name when the container holds another fragment or
            // none.
            fail("no " + type.getSimpleName() + " shown");
        }
        return type.cast(fragment);
    }

    private static List<String> titles(RecordingsListActivity.Fragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (ListItem item : fragment.mList.getAdapter().getItems()) {
            // Titles come in adapter order, which is the order on screen.
            titles.add(((Recording) item.getExtraObject()).getRecordingTitle());
        }
        return titles;
    }

    private static EyeTVDevice.PlaybackTimes times(EyeTVDevice device) {
        // A new PlaybackTimes filled by the device on each call; callers that need the current
        // position call it again rather than reuse an earlier result.
        EyeTVDevice.PlaybackTimes times = new EyeTVDevice.PlaybackTimes();
        device.playerGetPlaybackTimes(times);
        return times;
    }
}
