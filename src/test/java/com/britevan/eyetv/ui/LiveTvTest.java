package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceNetstream;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.CTSPlayerInformation;
import com.britevan.eyetv.portablelib.swig.CTSPlayerTrickPlayMode;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.tCESystemType;
import com.britevan.eyetv.recordings.Recording;
import com.britevan.eyetv.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Live TV on a small air written by the test: two DVB-T transponders, "One" (two audio tracks,
 * one subtitle track, a current event rated 16 and a next event) and "Two". Starts behind the
 * time limit.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	private File mTransponderDir;
	private Channel[] mFound;

	@Before
	public void setUp() throws Exception {
		Config.setNeedsSplashScreen(false);
		Settings.Global.ParentalControlRatingAge.setValue(18);	// allows "News"
		mTransponderDir = new File(Environment.getExternalStorageDirectory(), "Transponder");
		mTransponderDir.mkdirs();
		long now = (System.currentTimeMillis() / 1000) % 86400;
		long start = Math.max(0, now - 600);
		writeTransponder("T_506000000", 1, "{\"sid\":100,\"name\":\"One\",\"provider\":\"P\",\"number\":1,\"radio\":false,"
				+ "\"audio\":[\"deu\",\"eng\"],\"subtitles\":[\"deu\"],\"events\":["
				+ "{\"start\":" + start + ",\"duration\":1800,\"title\":\"News\",\"short\":\"s\",\"long\":\"l\",\"category\":2,\"rating\":16},"
				+ "{\"start\":" + (start + 1800) + ",\"duration\":1800,\"title\":\"Film\",\"short\":\"s\",\"long\":\"l\",\"category\":1}]}");
		writeTransponder("T_514000000", 2, "{\"sid\":200,\"name\":\"Two\",\"provider\":\"P\",\"number\":2,\"radio\":false,"
				+ "\"audio\":[\"deu\"],\"subtitles\":[],\"events\":[]}");

		// a file device on this air (devices left by earlier tests read their folders), told to no screen
		Globals.setUICallback(null);
		Globals.removeAllDevices(false);
		Globals.cleanCurrentDevice(true);
		Globals.addStaticDevices();
		final EyeTVDevice device = Globals.getCurrentDevice();
		assertNotNull(device);
		waitFor(() -> device.getInitializationState() == 3);

		// scan as the DVB-T scan screen does, and store the result as it does
		device.setAutoscanListener(new EyeTVDevice.AutoscanListener() {
			public void OnAutoscanStarted() {}
			public void OnAutoscanFinished(Channel[] found) { mFound = found; }
			public void OnAutoscanProgress(int index, int max) {}
			public void OnAutoscanFoundChannels(String[] names) {}
			public void OnAutoscanError(int error) {}
			public boolean ShouldAbortAutoscan() { return false; }
		});
		device.startAutoscanAsync(Settings.Global.LastSelectedCountry.getValue(), tCESystemType.kCESystemType_DVBT,
				new IntVector(), new IntVector());
		waitFor(() -> mFound != null);
		device.setAutoscanListener(null);
		ChannelList channels = new ChannelList();
		for (Channel c : mFound)
			channels.addChannel(c);
		Settings.Channels.ChannelList[0].setValue(channels);
		Globals.loadChannelListFromSettings();
		assertEquals(2, Globals.getChannelList(0).getCount());
		idle(0);	// the device events queued while no screen listened
	}

	/** Settings and globals live on in memory for the tests that follow; no device reports into them. */
	@After
	public void tearDown() {
		Globals.cleanCurrentDevice(true);
		Globals.setParentalControl(null);
		Settings.Advanced.Ui_UseIOSUI.setValue(false);
		Settings.Global.ParentalControlEnabled.setValue(false);
		Settings.Global.ParentalControlPasscode.setValue("");
		Settings.Global.ParentalControlRatingAge.setValue(0);
	}

	/** Pick a list and a channel: it tunes, locks and plays; the screen names channel and event. */
	@Test
	public void watchChannel() throws Exception {
		ActivityController<FavoritesChannelsActivity> list = Robolectric.buildActivity(FavoritesChannelsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FavoritesChannelsActivity.class)
						.putExtras(FavoritesChannelsActivity.getBundle(FavoritesChannelsActivity.UI_MODE_PLAYVIEW, 0)))
				.setup();
		idle(1);
		ListView rows = (ListView) list.get().findViewById(R.id.stdlist);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		Intent play = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(PlayViewActivity.class.getName(), play.getComponent().getClassName());

		PlayViewActivity activity = Robolectric.buildActivity(PlayViewActivity.class, play).setup().get();
		idle(3);
		EyeTVDevice device = activity.getCurrentDevice();
		waitFor(() -> received(device) > 0);	// the stand-in's worker tunes in real time
		long bytes = received(device);
		waitFor(() -> received(device) > bytes);
		idle(2);
		assertEquals("One", activity.getCurrentChannel().getName());
		assertEquals("News", ((TextView) activity.mFragmentMiddle.getView().findViewById(R.id.name_cur_event)).getText().toString());
		assertTrue(((TextView) activity.mFragmentMiddle.getView().findViewById(R.id.next_event)).getText().toString().contains("Film"));
	}

	/** Switch channel with the keys; the title follows. */
	@Test
	public void switchChannel() throws Exception {
		PlayViewActivity activity = startPlay(0);
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		idle(3);
		assertEquals("Two", activity.getCurrentChannel().getName());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		idle(3);
		assertEquals("One", activity.getCurrentChannel().getName());
	}

	/** A channel that no transponder carries shows the no-signal status. */
	@Test
	public void noSignal() throws Exception {
		assertTrue(new File(mTransponderDir, "T_514000000").delete());
		PlayViewActivity activity = startPlay(1);
		idle(7);	// shown after 7 equal status checks (1 s apart) that follow the first one
		TextView message = (TextView) activity.mFragmentMiddle.getView().findViewById(R.id.message);
		assertEquals(activity.getString(R.string.no_signal), message.getText().toString());
		assertEquals(View.VISIBLE, activity.mFragmentMiddle.getView().findViewById(R.id.message_control).getVisibility());
	}

	/** Show/hide the controls; pause and resume; skip back 30 s and jump to live. */
	@Test
	public void controlsAndTimeshift() throws Exception {
		PlayViewActivity activity = startPlay(0);
		waitFor(() -> received(activity.getCurrentDevice()) > 0);
		idle(5);
		boolean visible = activity.isTitleBarVisible();
		activity.onSingleTap();
		idle(1);
		assertNotEquals(visible, activity.isTitleBarVisible());

		// play/pause at live, two seconds into the stream, pauses where it is
		EyeTVDevice device = activity.getCurrentDevice();
		EyeTVDevice.PlaybackTimes times = new EyeTVDevice.PlaybackTimes();
		waitFor(() -> {
			device.playerGetPlaybackTimes(times);
			return times.maximum90 > 2 * 90000;
		});
		activity.findViewById(R.id.playpause).performClick();
		assertTrue(device.playerIsPaused());
		device.playerGetPlaybackTimes(times);
		long paused = times.current90;
		waitFor(() -> {
			device.playerGetPlaybackTimes(times);
			return times.maximum90 > paused + 90000;
		});
		assertEquals(paused, times.current90);
		activity.findViewById(R.id.playpause).performClick();
		assertFalse(device.playerIsPaused());

		device.playerSetTrickPlayMode(CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Skip.swigValue(), -30);
		device.playerGetPlaybackTimes(times);
		assertTrue(times.current90 < times.maximum90);
		device.playerJumpToLive();
		device.playerGetPlaybackTimes(times);
		assertTrue(times.maximum90 - times.current90 < 2 * 90000L);
	}

	/** Tracks from the service; zoom by double tap; volume by key. */
	@Test
	public void tracksZoomVolume() throws Exception {
		PlayViewActivity activity = startPlay(0);
		EyeTVDevice device = activity.getCurrentDevice();
		waitFor(() -> received(device) > 0);	// the tracks come with the tune
		assertEquals(2, device.playerGetAudioPIDInfoList().size());
		assertEquals(1, device.playerGetSubtitlePIDInfoList().size());
		device.playerSetAudioIndex(1);
		assertEquals(1, device.playerGetAudioIndex());

		int zoom = device.playerGetZoomType();
		activity.onDoubleTap();
		idle(1);
		assertNotEquals(zoom, device.playerGetZoomType());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Record: it goes on until stopped; the recording carries the event's title and lasts until the stop. */
	@Test
	public void record() throws Exception {
		PlayViewActivity activity = startPlay(0);
		EyeTVDevice device = activity.getCurrentDevice();
		EyeTVDevice.PlaybackTimes times = new EyeTVDevice.PlaybackTimes();
		waitFor(() -> received(device) > 0);
		activity.startRecording();
		device.playerGetPlaybackTimes(times);
		long started = times.maximum90;
		waitFor(() -> {	// two seconds of stream, while the device checks the free space every second
			device.playerGetPlaybackTimes(times);
			return times.maximum90 > started + 2 * 90000;
		});
		assertTrue(device.playerIsRecordingInProgress());
		activity.stopRecording();
		waitFor(() -> {	// the list is read again on a thread of its own
			for (Recording r : EyeTVApp.Recordings.getRecordings())
				if ("News".equals(r.getRecordingTitle()) && r.getDuration() >= 2)
					return true;
			return false;
		});
	}

	/**
	 * A transponder that loses packets every second opens the location services warning, once, during playback;
	 * an alert while the warning is switched off does not keep it away once it is on again.
	 */
	@Test
	public void brokenPacketsOpenTheLocationWarningOnce() throws Exception {
		File one = new File(mTransponderDir, "T_506000000");
		String air = new String(Files.readAllBytes(one.toPath()), "UTF-8");
		Files.write(one.toPath(), air.replace("{\"tsid\"", "{\"brokenPackets\":10,\"tsid\"").getBytes("UTF-8"));
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Settings.Global.ShowAlert.setValue(0, false);
		PlayViewActivity activity = startPlay(0);
		activity.mPacketMonitor.setTimeIntervalMSec(1000);	// bursts a second apart (the app looks for a minute)
		int first = alerts();
		waitFor(() -> alerts() > first);	// the bursts are looked at every 10 s
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Settings.Global.ShowAlert.setValue(0, true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());

		// the bursts go on: the next time the monitor finds them recurring, no second warning shows
		ShadowAlertDialog.reset();
		int alerts = alerts();
		waitFor(() -> alerts() > alerts);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		activity.mPacketMonitor.stop();
	}

	/** Switch channel by the next/prev buttons (plain title bar), by swipe and from the channel list popup. */
	@Test
	public void switchByButtonsSwipeAndList() throws Exception {
		Settings.Advanced.Ui_UseIOSUI.setValue(true);
		PlayViewActivity activity = startPlay(0);
		activity.findViewById(R.id.btn_channel_next).performClick();
		idle(3);
		assertEquals("Two", activity.getCurrentChannel().getName());
		activity.findViewById(R.id.btn_channel_prev).performClick();
		idle(3);
		assertEquals("One", activity.getCurrentChannel().getName());

		View pager = activity.findViewById(R.id.pager);	// a swipe to the left: the next channel
		int y = pager.getHeight() / 2, x = pager.getWidth() * 3 / 4, step = pager.getWidth() / 20;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - Math.min(i, 10) * step, y, 0));
		idle(1);
		pager.computeScroll();	// the frames that settle the pager, which Robolectric does not draw
		pager.computeScroll();
		idle(3);
		assertEquals("Two", activity.getCurrentChannel().getName());

		activity.findViewById(R.id.btn_channel).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.stdlist);
		list.performItemClick(null, 0, 0);
		idle(3);
		assertEquals("One", activity.getCurrentChannel().getName());
	}

	/** Parental control blocks the event rated above the allowed age until the PIN is entered and the age raised. */
	@Test
	public void parentalControl() throws Exception {
		Settings.Global.ParentalControlEnabled.setValue(true);
		Settings.Global.ParentalControlPasscode.setValue("1234");
		Settings.Global.ParentalControlRatingAge.setValue(12);
		PlayViewActivity activity = startPlay(0);
		waitFor(() -> Globals.getParentalControl() != null && Globals.getParentalControl().getContentRestricted());
		idle(1);
		TextView message = (TextView) activity.mFragmentMiddle.getView().findViewById(R.id.message);
		View shown = activity.mFragmentMiddle.getView().findViewById(R.id.message_control);
		assertEquals(activity.getString(R.string.par_cntrl_content_blocked), message.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());

		ParentalControlActivity settings = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
		Dialog pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.text_pin)).setText("1234");
		pin.findViewById(R.id.btn_ok).performClick();
		idle(0);
		((ListView) settings.findViewById(R.id.allow_content_rated_list).findViewById(R.id.stdlist)).performItemClick(null, 5, 18);
		assertEquals(18, (int) Settings.Global.ParentalControlRatingAge.getValue());
		waitFor(() -> !Globals.getParentalControl().getContentRestricted());
		idle(1);
		assertEquals(View.GONE, shown.getVisibility());
	}

	/** Another client holds the network box's tuner: the player asks to take it over, and then plays. */
	@Test
	public void takeOverTuner() throws Exception {
		EyeTVDevice other = new EyeTVDeviceNetstream("Box", "127.0.0.1", 5004);
		other.createGenericDevice();
		waitFor(() -> other.getInitializationState() == 3);
		assertTrue(other.selectChannelSync(Globals.getChannelList(0).getChannel(1), 5000));
		Globals.setCurrentDevice(new EyeTVDeviceNetstream("Box", "127.0.0.1", 5004), false);
		waitFor(() -> Globals.getCurrentDevice().getInitializationState() == 3);

		PlayViewActivity activity = startPlay(0);
		waitFor(activity::isPinDialogVisible);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> received(activity.getCurrentDevice()) > 0 && !other.getInUseInformations().isDeviceInUseByUs());
		other.destroyGenericDevice();
	}

	// ---------------------------------------------------------------------------------------

	private PlayViewActivity startPlay(int index) throws Exception {
		ChannelList channels = Globals.getChannelList(0);
		Globals.setChannelList(channels);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayViewActivity.class)
				.putExtra(FavoritesChannelsActivity.CHANNEL_INDEX, channels.getChannel(index).getChannelIndex());
		PlayViewActivity activity = Robolectric.buildActivity(PlayViewActivity.class, intent).setup().get();
		idle(3);
		return activity;
	}

	private static long received(EyeTVDevice device) {
		CTSPlayerInformation info = new CTSPlayerInformation();
		device.playerGetInformation(info);
		return info.getReceivedBytes();
	}

	private void writeTransponder(String name, int tsid, String service) throws Exception {
		try (FileWriter w = new FileWriter(new File(mTransponderDir, name))) {
			w.write("{\"tsid\":" + tsid + ",\"onid\":8468,\"services\":[" + service + "]}");
		}
	}

	/** How often the packet monitor found bursts recurring often enough (3 times) to alert, from its log. */
	private static int alerts() {
		int alerts = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PacketMonitor"))
			if (item.msg.startsWith("FOC: ") && Integer.parseInt(item.msg.split("[ ,]+")[1]) >= 3)
				alerts++;
		return alerts;
	}

	private interface Condition { boolean holds(); }

	private static void waitFor(Condition c) throws Exception {
		for (int i = 0; i < 300 && !c.holds(); i++) {
			idle(0);
			Thread.sleep(100);
		}
		assertTrue(c.holds());
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
