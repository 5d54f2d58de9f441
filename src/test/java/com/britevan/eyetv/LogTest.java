/*
 * Drives Log's three senders (device description, per-address weekly logs, app-id weekly log)
 * against the WebHosts servers and reads back the requests they record. It also clicks through the
 * buttons of PacketMonitor's location warning dialog. Sends run on Log's own threads, so setUp and
 * tearDown wait until no thread is running code of a Log nested class. This keeps late requests
 * from one test out of the next test's received list. waitFor polls a condition while draining the
 * main looper, so work posted from those threads reaches the main thread.
 */
package com.britevan.eyetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.britevan.eyetv.hosts.WebHosts;
import com.britevan.eyetv.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.List;

/**
 * Sending logs to the stand-in log-collecting hosts (stubs/hosts), and the packet-loss warning.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

	/**
	 * The order matters. Waiting for running senders comes first, then the hosts start, then
	 * anything they already received is cleared. Zeroing both last-transmit times makes the weekly
	 * sends due again for every test.
	 */
	@Before
	public void setUp() throws Exception {
		// EyeTVApp.onCreate has started its own weekly sends; let them end before the hosts start.
		waitFor(() -> !sending(), 10000);
		WebHosts.start();
		WebHosts.clearReceived();
		Settings.Meron.LastTransmitTimeMacs.setValue(0);
		Settings.Meron.LastTransmitTimeAppUuid.setValue(0);
	}

	@After
	public void tearDown() throws Exception {
		waitFor(() -> !sending(), 10000);
		WebHosts.stop();
		// Removes any addresses added by a test, so the next test does not inherit them.
		Settings.Meron.Macs.removeAll();
	}

	@Test
	public void tellUsSendsTheDeviceDescription() throws Exception {
		assertTrue(Log.sendDeviceLog());
		List<WebHosts.Request> got = WebHosts.received();
		assertEquals(1, got.size());
		WebHosts.Request request = got.get(0);
		// Method, host and path are joined into one string and compared exactly, so a wrong verb
		// or path fails here.
		assertEquals("POST devices.example/android/devices.php", request.method + " " + request.host + request.path);
		// The query holds URL-encoded values, so the expected model and app name are encoded the
		// same way before searching.
		assertTrue(request.query.contains("&model=" + URLEncoder.encode(Build.MODEL, "utf-8")));
		assertTrue(request.query.contains("&esappname=" + URLEncoder.encode(EyeTVApp.getAppContext().getString(R.string.app_name), "utf-8")));
	}

	@Test
	public void tellUsWithTheServerDownFails() throws Exception {
		// With the hosts stopped, the request cannot be delivered, and the send reports false.
		WebHosts.stop();
		assertFalse(Log.sendDeviceLog());
	}

	@Test
	public void meronLogsGoOncePerWeekForEachMac() throws Exception {
		Settings.Meron.Macs.removeAll();
		Settings.Meron.addMacAddress("02:00:00:00:00:01");
		Settings.Meron.addMacAddress("02:00:00:00:00:0A");
		// The first address is added again. The two requests checked below show that it is sent
		// only once.
		Settings.Meron.addMacAddress("02:00:00:00:00:01");

		assertTrue(Log.sendMeronLogs());
		// sendMeronLogs returns before its requests finish. The test waits until the stored send
		// time is no longer zero.
		waitFor(() -> Settings.Meron.LastTransmitTimeMacs.getValue() != 0, 10000);
		assertEquals(2, WebHosts.received().size());
		// Requests arrive in the order the addresses were added, with each colon encoded as %3A.
		assertTrue(WebHosts.received().get(0).query.startsWith("mm=02%3A00%3A00%3A00%3A00%3A01&"));
		assertTrue(WebHosts.received().get(1).query.startsWith("mm=02%3A00%3A00%3A00%3A00%3A0A&"));

		// within the week: nothing more
		assertFalse(Log.sendMeronLogs());
		// a week later: each address once more
		Settings.Meron.LastTransmitTimeMacs.setValue(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// Eight days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is more than a week, so
		// both addresses are due again.
		assertTrue(Log.sendMeronLogs());
		// Waiting for both the fourth request and the end of the sender threads means no late
		// request can arrive after the count is checked.
		waitFor(() -> WebHosts.received().size() == 4 && !sending(), 10000);
		assertEquals(4, WebHosts.received().size());
	}

	@Test
	public void spiLogGoesOncePerWeekWithTheAppId() throws Exception {
		assertTrue(Log.sendSpiLogs());
		waitFor(() -> Settings.Meron.LastTransmitTimeAppUuid.getValue() != 0, 10000);
		assertEquals(1, WebHosts.received().size());
		WebHosts.Request request = WebHosts.received().get(0);
		assertEquals("services.example/merons", request.host + request.path);
		assertTrue(request.query.startsWith("as="));
		assertTrue(request.query.contains("&sg=" + URLEncoder.encode(Settings.Meron.AppUuid.getValue(), "utf-8") + "&"));

		// Within the week the send is refused. Waiting out any sender thread then confirms that no
		// second request was made.
		assertFalse(Log.sendSpiLogs());
		waitFor(() -> !sending(), 10000);
		assertEquals(1, WebHosts.received().size());
	}

	@Test
	public void locationWarningOpensTheSettingsOrTheHelpPage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Settings.Global.ShowAlert.setValue(0, true);
		PacketMonitor.showLocationServiceWarning(activity);
		// Clicking the positive button posts work to the main looper. Idling runs it, and then the
		// settings intent can be read from the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		PacketMonitor.showLocationServiceWarning(activity);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(again);
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// the browser opens once the phone is off the tuner box's Wi-Fi (at most 5 s)
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://www.vendor.example/en/support-59.html", help.getDataString());
	}

	/** True while a sender thread of Log is running. */
	private static boolean sending() {
		// Takes a snapshot of every live thread's stack. A frame whose class name starts with
		// Log's name plus "$" belongs to a nested or anonymous class of Log.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(Log.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Does not fail on timeout; callers assert afterwards. With a 10000 ms limit it makes about
	 * 200 rounds of idling and 50 ms sleeps.
	 */
	private static void waitFor(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs anything posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
