/*
 * Writes a three-service transponder file that a file-backed device reads, then installs a
 * matching channel list in Globals. With that in place it checks the guide grid, the one-channel
 * event list with its details screen, the EPG panel over playback, and the empty state of a
 * channel with no events. setUp resets the devices and channel lists before each test, so channel
 * indexes 0, 1 and 2 are always One, Two and Empty. Each event starting at hour h of a UTC day is
 * titled "<name> h", so the assertions can work out the expected title from a start time. The
 * helpers run the main looper and search view trees for text.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.tCEGEnericDeviceTunerType;
import com.britevan.eyetv.ui.controls.EpgHorizontalScrollView;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.GuideUiUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The programme guide jobs (issue 10), on a small air of its own: "One" and "Two" broadcast an
 * hourly schedule ("One 0" at 00:00 UTC .. "One 23"), "Empty" broadcasts no events. The tests
 * start behind the time limit, at the guide screens, with the channel list the app would hold.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Names the transponder file ("T_" plus this value) and is stored as every channel's
	 * frequency, so the channels built below point at the services the device reads from that
	 * file.
	 */
	private static final long FREQUENCY = 474000000L;

	private ChannelList mChannels;

	@Before
	public void setUp() throws Exception {
		// The tests turn UTC seconds into hours with modulo arithmetic, while the app formats
		// times in the default zone; the two agree only when the default zone is UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		JSONArray services = new JSONArray();
		services.put(service(100, "One", 1, true));
		services.put(service(200, "Two", 2, true));
		services.put(service(300, "Empty", 3, false));
		// The file must exist before addStaticDevices below, so the file device finds this air
		// when it starts.
		File dir = new File(Environment.getExternalStorageDirectory(), "Transponder");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "T_" + FREQUENCY))) {
			out.write(new JSONObject().put("tsid", 1).put("onid", 8468).put("services", services).toString());
		}
		// a file device on this air (devices left by earlier tests read their folders), told to no screen
		Globals.setUICallback(null);
		Globals.removeAllDevices(false);
		Globals.cleanCurrentDevice(true);
		Globals.addStaticDevices();
		// Delivers what the device setup posted to the main looper before the channel list is
		// installed.
		shadowOf(Looper.getMainLooper()).idle();

		mChannels = new ChannelList();
		for (int i = 0; i < services.length(); i++) {
			JSONObject s = services.getJSONObject(i);
			// Each channel takes the file's tsid, onid and frequency plus the service's sid. Its
			// index follows service order, so getChannel(i) is the i-th service and major is that
			// service's number.
			JSONObject stored = new JSONObject().put("name", s.getString("name")).put("sid", s.getInt("sid"))
					.put("tsid", 1).put("onid", 8468).put("frequency", FREQUENCY).put("major", s.getInt("number"))
					.put("index", i).put("tuner-type", tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT.swigValue());
			mChannels.addChannel(Channel.deserializeFromJSON(stored.toString()));
		}
		// Clears the current and stored lists left by earlier tests, so list index 0 in the
		// intents below is mChannels.
		Globals.cleanChannelList();
		Globals.cleanChannelLists();
		Globals.addChannelList(mChannels);
		Globals.setChannelList(mChannels);
	}

	/**
	 * With events, builds 24 one-hour events from hour 0. For example, h = 20 gives start 72000,
	 * title "One 20", "Short 20", "Long 20" and category 1 + 20 % 11 = 10. Without events, the
	 * array stays empty.
	 */
	private static JSONObject service(int sid, String name, int number, boolean withEvents) throws Exception {
		JSONArray events = new JSONArray();
		// withEvents is part of the loop condition, so for Empty the body never runs.
		for (int h = 0; withEvents && h < 24; h++) {
			events.put(new JSONObject().put("start", h * 3600).put("duration", 3600).put("title", name + " " + h)
					.put("short", "Short " + h).put("long", "Long " + h).put("category", 1 + h % 11));
		}
		return new JSONObject().put("sid", sid).put("name", name).put("provider", "P").put("number", number)
				.put("radio", false).put("events", events);
	}

	// --- the grid --------------------------------------------------------------------------------

	@Test
	public void gridShowsTheDayOfEachChannelAndTheDetailsOfATappedEvent() throws Exception {
		Activity activity = Robolectric.buildActivity(GuideActivity.class, new Intent().putExtra("channellist_index", 0)).setup().get();
		waitForGrid(activity);

		long now = EPGUtils.getCurrentTimeSec();
		long dayStart = GuideUiUtils.getAlignedEpgStartTime(now);
		List<EpgHorizontalScrollView.EpgViewItem> events = eventViews(activity);
		// 24 hourly events for each of One and Two, none for Empty.
		assertEquals(48, events.size());
		for (EpgHorizontalScrollView.EpgViewItem item : events) {
			EPGEntry entry = ((GuideActivityDetails.EpgDetailsEvent) item.getTag()).mEPGEntry;
			Channel channel = ((GuideActivityDetails.EpgDetailsEvent) item.getTag()).mChannel;
			// Seconds within the UTC day divided by 3600, e.g. start 72000 gives 72000 % 86400 /
			// 3600 = 20, so the title must be "<channel> 20" on whichever day the event falls.
			long hour = (entry.getStartTimeUTC() % 86400) / 3600;
			assertEquals(channel.getName() + " " + hour, entry.getTitle());
			assertTrue(item.getText().toString().startsWith(entry.getTitle() + "\n" + EPGUtils.getTime(entry.getStartTimeUTC())));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.getLayoutParams();
			// Left margin scales the offset from the aligned day start to EPG_HOURS_PIXELS_24 per
			// day: an event 10 hours in gets 36000 * EPG_HOURS_PIXELS_24 / 86400, truncated by the
			// int cast.
			assertEquals((int) ((entry.getStartTimeUTC() - dayStart) * GuideUiUtils.EPG_HOURS_PIXELS_24 / 86400), params.leftMargin);
			// Row 0 for One (compared by identity) and row 1 for anything else; Empty has no
			// items, so only Two can fall into row 1.
			assertEquals(GuideUiUtils.getEpgViewTopPosition(mChannels.getChannel(0) == channel ? 0 : 1), params.topMargin);
		}

		// the current time is marked
		View marker = activity.findViewById(R.id.epg_timeline_marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		// The marker sits at the pixel position of now, shifted right by the width of the channel
		// name column.
		assertEquals(GuideUiUtils.getPixelsFromTime(now, 0) + GuideUiUtils.CHANNEL_LIST_WIDTH,
				((ViewGroup.MarginLayoutParams) marker.getLayoutParams()).leftMargin);

		// tap "One 20": its details
		EpgHorizontalScrollView.EpgViewItem tapped = find(events, "One 20");
		tapped.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_details).getVisibility());
		assertEquals("One 20", text(activity, R.id.epg_details_title));
		assertEquals("Short 20", text(activity, R.id.epg_details_short));
		assertEquals("Long 20", text(activity, R.id.epg_details_extended));

		// the next day: its 05:00 event opens the row
		activity.findViewById(R.id.btn_date_next).performClick();
		waitForGrid(activity);
		// find returns the first "One 5" view; it must start exactly one day after the first
		// grid's aligned start, and now lies outside that day, so the marker is hidden.
		EPGEntry first = ((GuideActivityDetails.EpgDetailsEvent) find(eventViews(activity), "One 5").getTag()).mEPGEntry;
		assertEquals(dayStart + 86400, first.getStartTimeUTC());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.epg_timeline_marker).getVisibility());
	}

	// --- the list of one channel and the details -------------------------------------------------

	/** The phone build's tuner is the file device, whose list holds every event of the EPG, day after day, a week ahead. */
	@Test
	public void listShowsAllEventsByDayAndATappedEventOpensItsDetails() throws Exception {
		// Chooses One as the channel whose events the list activity shows; it is set before the
		// activity is built.
		Globals.setCurrentEpgChannel(mChannels.getChannel(0));
		Activity activity = Robolectric.buildActivity(GuideListActivity.class).setup().get();
		idle();

		ListView list = (ListView) activity.findViewById(R.id.stdlist);
		List<EPGEntry> entries = new ArrayList<EPGEntry>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only rows carrying an EPGEntry are collected; other rows are skipped.
			Object extra = ((ListItem) list.getAdapter().getItem(i)).getExtraObject();
			if (extra instanceof EPGEntry)
				entries.add((EPGEntry) extra);
		}
		long now = EPGUtils.getCurrentTimeSec();
		for (int i = 0; i < entries.size(); i++) {
			// Entries must be exactly an hour apart and titled by position: entry 30 starts 30
			// hours after the first and is "One 6", so the first entry is an hour-0 event.
			assertEquals(entries.get(0).getStartTimeUTC() + i * 3600, entries.get(i).getStartTimeUTC());
			assertEquals("One " + i % 24, entries.get(i).getTitle());
		}
		// The list must reach back to the current event and cover more than three days ahead.
		assertTrue(entries.get(0).getStartTimeUTC() <= now && now + 3 * 86400 < entries.get(entries.size() - 1).getEndTimeUTC());

		// The last row's hour comes from the entry count, e.g. 168 entries give (168 - 1) % 24 =
		// 23.
		int last = list.getAdapter().getCount() - 1, hour = (entries.size() - 1) % 24;
		View row = list.getAdapter().getView(last, null, list);
		assertTrue(containsText(row, EPGUtils.getTime(entries.get(entries.size() - 1).getStartTimeUTC())));
		assertTrue(containsText(row, "One " + hour));

		// The click has to leave the tapped entry as Globals' current EPG entry; the details
		// activity built next is then checked for that event's texts.
		list.performItemClick(row, last, list.getAdapter().getItemId(last));
		idle();
		assertEquals("One " + hour, Globals.getCurrentEpgEntry().getTitle());

		Activity details = Robolectric.buildActivity(GuideDetailsActivity.class).setup().get();
		idle();
		View root = details.getWindow().getDecorView();
		assertTrue(containsText(root, "One " + hour));
		// Short and long descriptions appear in one text, separated by a blank line.
		assertTrue(containsText(root, "Short " + hour + "\n\nLong " + hour));
		// Same category formula as service(), so the resource string for that hour's category must
		// be shown.
		assertTrue(containsText(root, details.getString(EPGUtils.getCategoryStringResource(1 + hour % 11))));
	}

	// --- the EPG panel over the video ------------------------------------------------------------

	@Test
	public void panelShowsCurrentAndNextAndFollowsAChannelSwitch() throws Exception {
		PlayViewActivity activity = Robolectric.buildActivity(PlayViewActivity.class, new Intent().putExtra("channel_index", 0)).setup().get();
		idle();
		// Current UTC hour; the next event wraps past midnight, e.g. at hour 23 the next is
		// "<name> 0".
		long hourNow = (EPGUtils.getCurrentTimeSec() % 86400) / 3600;
		View root = activity.getWindow().getDecorView();
		assertTrue(hasText(root, R.id.name_cur_event, "One " + hourNow));
		assertTrue(hasTextContaining(root, R.id.next_event, "One " + (hourNow + 1) % 24));

		// DPAD_UP moves playback from One to Two, and the panel texts must follow.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		idle();
		assertTrue(hasText(root, R.id.name_cur_event, "Two " + hourNow));
		assertTrue(hasTextContaining(root, R.id.next_event, "Two " + (hourNow + 1) % 24));
	}

	// --- a channel without events ----------------------------------------------------------------

	@Test
	public void channelWithoutEventsShowsItsEmptyState() throws Exception {
		// Index 2 is Empty, whose service carries no events.
		Globals.setCurrentEpgChannel(mChannels.getChannel(2));
		Activity activity = Robolectric.buildActivity(GuideListActivity.class).setup().get();
		idle();

		ListView list = (ListView) activity.findViewById(R.id.stdlist);
		assertEquals(1, list.getAdapter().getCount());
		// The list holds one placeholder row with id -1 whose view shows the EPG empty message.
		assertEquals(-1L, ((ListItem) list.getAdapter().getItem(0)).getId());
		assertTrue(containsText(list.getAdapter().getView(0, null, list), activity.getString(R.string.empty_status_msg_epg)));
	}

	// --- helpers ---------------------------------------------------------------------------------

	private static void idle() {
		// Advances the looper clock by one second, running posts that become due within it, not
		// just those already due.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the grid's loader has finished. */
	private static GuideActivity.Fragment waitForGrid(Activity activity) throws Exception {
		GuideActivity.Fragment fragment = (GuideActivity.Fragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.fragment);
		assertNotNull(fragment);
		// The grid loads on a separate thread. The loop polls for up to 20 s of real time,
		// sleeping so that thread can progress, and idles so its posts run, until mUpdateThread is
		// cleared. The last idle runs the posts made when loading finished; on timeout the
		// assertion fails.
		long end = System.currentTimeMillis() + 20000;
		do {
			idle();
			Thread.sleep(20);
		} while (fragment.mUpdateThread != null && System.currentTimeMillis() < end);
		idle();
		assertTrue(fragment.mUpdateThread == null);
		return fragment;
	}

	/**
	 * Only direct children of epg_content that are event items; other children are left out.
	 */
	private static List<EpgHorizontalScrollView.EpgViewItem> eventViews(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.epg_content);
		List<EpgHorizontalScrollView.EpgViewItem> result = new ArrayList<EpgHorizontalScrollView.EpgViewItem>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof EpgHorizontalScrollView.EpgViewItem)
				result.add((EpgHorizontalScrollView.EpgViewItem) content.getChildAt(i));
		}
		return result;
	}

	/**
	 * Returns the first item with that exact title and fails the test if none has it.
	 */
	private static EpgHorizontalScrollView.EpgViewItem find(List<EpgHorizontalScrollView.EpgViewItem> items, String title) {
		for (EpgHorizontalScrollView.EpgViewItem item : items) {
			if (title.equals(((GuideActivityDetails.EpgDetailsEvent) item.getTag()).mEPGEntry.getTitle()))
				return item;
		}
		throw new AssertionError("no event " + title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search: a TextView counts only while its own visibility is VISIBLE and its text
	 * contains the substring.
	 */
	private static boolean containsText(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (containsText(((ViewGroup) view).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/** Whether a TextView with the id (one per pager page) shows exactly the text. */
	private static boolean hasText(View view, int id, String text) {
		if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), id, text))
					return true;
			}
		}
		return false;
	}

	/**
	 * Same search as hasText but by substring, for views such as next_event whose text holds more
	 * than the title.
	 */
	private static boolean hasTextContaining(View view, int id, String text) {
		if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasTextContaining(((ViewGroup) view).getChildAt(i), id, text))
					return true;
			}
		}
		return false;
	}
}
