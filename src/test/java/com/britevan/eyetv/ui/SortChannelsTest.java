/*
 * Each test starts from a fresh scan: setup writes a transponder file with four TV services,
 * clears and saves every stored channel list, runs the autoscan screen until its button shows the
 * done label, and opens list 0 through the list screen's first row. The editor is built from the
 * intent that row produced. The tests then edit through the editor's views. They check the order
 * in Globals at once, and in Settings.Channels after a reload.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceFile;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.mobeta.android.dslv.DragSortListView;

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

/**
 * Channel-list editing on a list scanned from the sample air: the list screen opens the list, a
 * drag reorders it, the delete action removes checked channels; both are checked after a reload of
 * Settings.Channels.
 */
@RunWith(RobolectricTestRunner.class)
public class SortChannelsTest {

    /**
     * Controller of the editor opened on list 0. The tests take it through pause, stop and destroy
     * before Settings.load, so the reload sees what is stored once the editor has closed.
     */
    private ActivityController<SortChannelsActivity> mEditor;

    @Before
    public void scanAndOpenList() throws Exception {
        Config.setNeedsSplashScreen(false);
        File air = new File(Environment.getExternalStorageDirectory(), EyeTVDeviceFile.FILEDEVICE_TRANSPONDER_PATH);
        air.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(air, "T_474000000"));
        // Four non-radio services, numbered 1 to 4, with no events. The scan is expected to keep
        // that order, as the assertion after the scan loop checks.
        out.write(("{\"tsid\":1,\"onid\":8468,\"services\":["
            + "{\"sid\":100,\"name\":\"One\",\"provider\":\"P\",\"number\":1,\"radio\":false,\"events\":[]},"
            + "{\"sid\":101,\"name\":\"Two\",\"provider\":\"P\",\"number\":2,\"radio\":false,\"events\":[]},"
            + "{\"sid\":102,\"name\":\"Three\",\"provider\":\"P\",\"number\":3,\"radio\":false,\"events\":[]},"
            + "{\"sid\":103,\"name\":\"Four\",\"provider\":\"P\",\"number\":4,\"radio\":false,\"events\":[]}]}").getBytes("UTF-8"));
        out.close();
        for (int i = 0; i < Settings.Channels.ChannelList.length; i++) {
            Settings.Channels.ChannelList[i].setValue(null);
        }
        Settings.Channels.save();
        Globals.setCurrentDevice(EyeTVDeviceFile.getDevice(), true);

        final Activity scan = Robolectric.buildActivity(AutoscanDVBTActivity.class).setup().get();
        final Button button = (Button) scan.findViewById(R.id.button_scan);
        button.performClick();
        // The scan does not finish within the click. Each round runs the main looper's pending
        // work, where the button's label can change, then sleeps 25 ms. At i == 400, after roughly
        // 10 s of sleep, fail ends the setup.
        for (int i = 0; !button.getText().toString().equals(scan.getString(R.string.autoscan_done_button)); i++) {
            if (i == 400) {
                fail("the scan did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(Arrays.asList("One", "Two", "Three", "Four"), names(Globals.getChannelList(0)));

        // The list screen: one row per stored list with its channel count; a tap opens the list.
        FragmentActivity lists = Robolectric.buildActivity(SortChannelsFavoritesListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SortChannelsFavoritesListActivity.Fragment fragment = (SortChannelsFavoritesListActivity.Fragment)
            lists.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Row 0 stands for list index 0, the one the scan filled. Its value text is the channel
        // count, "4 " plus the section label, built by the adapter's getView.
        ListItem row = fragment.mList.getAdapter().getItems()[0];
        View rowView = fragment.mList.getAdapter().getView(0, null, fragment.mList.getView());
        assertEquals("4 " + lists.getString(R.string.settings_section_channel), ((TextView) rowView.findViewById(R.id.value)).getText().toString());
        // The item handler is called directly. The shadow records the started intent instead of
        // launching it, so the editor is built from that intent by hand.
        fragment.onItemClicked(row, rowView);
        Intent intent = shadowOf(lists).getNextStartedActivity();
        assertEquals(SortChannelsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("channel_list_index", -1));
        mEditor = Robolectric.buildActivity(SortChannelsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void movedChannelKeepsItsPlaceAfterReload() throws Exception {
        // a long press picks the first row up, the finger lifted over the third drops it there
        DragSortListView list = (DragSortListView) mEditor.get().findViewById(R.id.stdlistSorted);
        // getChildAt counts header views too, so the first channel row sits at the header count
        // and the third sits two past it.
        View first = list.getChildAt(list.getHeaderViewsCount()), third = list.getChildAt(list.getHeaderViewsCount() + 2);
        float x = first.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        // Both events share the down time and the same x, so they form one gesture. Idling one
        // second on the main looper passes the long-press timeout, which is what picks the row up.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, third.getTop() + third.getHeight() / 2f, 0));
        // Moving index 0 to index 2: One leaves, Two and Three shift up one place, One lands
        // third, and Four stays last.
        assertEquals(Arrays.asList("Two", "Three", "One", "Four"), names(Globals.getChannelList(0)));

        mEditor.pause().stop().destroy();
        Settings.load();
        assertEquals(Arrays.asList("Two", "Three", "One", "Four"), names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    @Test
    public void deletedChannelIsGoneAfterReload() throws Exception {
        DragSortListView list = (DragSortListView) mEditor.get().findViewById(R.id.stdlistSorted);
        View discard = mEditor.get().findViewById(R.id.discard);
        // A fresh row view for position 1, "Two". Clicking its check box marks that channel and
        // must show the discard action.
        View row = list.getInputAdapter().getView(1, null, list);
        row.findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, discard.getVisibility());

        discard.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getInputAdapter().getCount());
        assertEquals(Arrays.asList("One", "Three", "Four"), names(Globals.getChannelList(0)));

        mEditor.pause().stop().destroy();
        Settings.load();
        assertEquals(Arrays.asList("One", "Three", "Four"), names(Settings.Channels.ChannelList[0].getChannelList()));
    }

    /**
     * A null list gives an empty list, so a missing channel list fails assertEquals with a
     * readable difference instead of a NullPointerException.
     */
    private static List<String> names(ChannelList list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; (null != list) && (i < list.getCount()); i++) {
            names.add(list.getChannel(i).getName());
        }
        return names;
    }
}
