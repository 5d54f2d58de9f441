/*
 * Robolectric tests that drive the main menu's Plus entry through the licence screen, the Plus web
 * page and the video player. Each test builds EyeTVMain, taps the Plus row with openPlus or
 * clickRow, checks which screen the next started intent names, then builds that screen from the
 * same intent. Accepting the licence writes the chosen country and a "set" flag into the "config"
 * shared preferences. Later menus read those values, so the order of taps inside a test matters.
 * Tests drain the main looper with idle() after each click, because the screens post their work to
 * it.
 */
package com.britevan.eyetv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.hosts.WebHosts;
import com.britevan.eyetv.ui.controls.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plus from the main menu: the licence agreement (country, text, Accept), the Plus page (served by
 * the stand-in media.example in stubs/hosts) and playback of a media link from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {

	@Before
	public void setUp() throws Exception {
		// Turns the splash screen off, so the EyeTVMain built in each test can be searched for its
		// Plus row straight away.
		Config.setNeedsSplashScreen(false);
		// Started per test because aMediaLinkOnThePlusPagePlaysAndPauses fetches the Plus page
		// over HTTP from it; tearDown stops it again.
		WebHosts.start();
	}

	@After
	public void tearDown() {
		WebHosts.stop();
	}

	@Test
	public void acceptingTheLicenceOpensPlus() throws Exception {
		Activity license = openPlus(PlusLicenseActivity.class);
		WebView text = (WebView) license.findViewById(R.id.license_txt);
		// The licence text is loaded as inline data rather than from a URL, so the shadow's last
		// loaded data is checked, not its last URL.
		assertTrue(shadowOf(text).getLastLoadData().data.contains("Tap Accept to agree"));

		// choose the country, then the licence text and its buttons show
		clickCountry(license, "Germany");
		// Picking a country swaps the layouts: the agreement with its buttons appears and the
		// country list is gone.
		assertEquals(View.VISIBLE, license.findViewById(R.id.license_agreement_layout).getVisibility());
		assertEquals(View.GONE, license.findViewById(R.id.select_country_layout).getVisibility());

		license.findViewById(R.id.license_done_btn).performClick();
		idle();
		assertTrue(license.isFinishing());
		// Accept both finishes the licence activity and starts PlusActivity as its next screen.
		assertEquals(PlusActivity.class.getName(), shadowOf(license).getNextStartedActivity().getComponent().getClassName());
		// The country is stored as an int under "country"; -1 is only the default, so a missing
		// key fails this assertion.
		assertEquals(16, prefs(license).getInt("country", -1));

		// from now on the main menu opens Plus itself, on the German page
		Activity plus = openPlus(PlusActivity.class);
		WebView page = (WebView) plus.findViewById(R.id.webView1);
		assertEquals("http://media.example/de/de/", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "de")
	public void aGermanPhoneChoosingGermanyGetsTheGermanPage() throws Exception {
		Activity license = openPlus(PlusLicenseActivity.class);
		clickCountry(license, "Deutschland");
		license.findViewById(R.id.license_done_btn).performClick();
		idle();

		WebView page = (WebView) openPlus(PlusActivity.class).findViewById(R.id.webView1);
		assertEquals("http://media.example/de/de/", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "sw720dp")
	public void acceptingOnATabletOpensPlusInTheSidePanel() throws Exception {
		FragContainer main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
		idle();
		clickRow((ListView) main.findViewById(R.id.stdlist), EyeTVMain.FOLDER_PLUS);
		assertTrue(main.getCurFrag() instanceof PlusLicenseActivity.Fragment);

		clickCountry(main, "Germany");
		main.findViewById(R.id.license_done_btn).performClick();
		idle();
		assertTrue(main.getCurFrag() instanceof PlusActivity.Fragment);
		// Unlike the phone flow, accepting must not finish the container, because it still hosts
		// the Plus fragment.
		assertFalse(main.isFinishing());
		assertEquals("http://media.example/de/de/", shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void leavingWithoutAcceptingKeepsPlusClosed() throws Exception {
		Activity license = openPlus(PlusLicenseActivity.class);
		clickCountry(license, "France");
		// Previous goes from the agreement back to the country list without storing anything.
		license.findViewById(R.id.license_previous_btn).performClick();
		assertEquals(View.VISIBLE, license.findViewById(R.id.select_country_layout).getVisibility());
		license.onBackPressed();
		idle();
		assertTrue(license.isFinishing());
		// Leaving with Back must leave the "set" flag false (its default), so Plus stays locked.
		assertFalse(prefs(license).getBoolean("set", false));

		// The check happens inside openPlus: the menu must again start the licence screen.
		openPlus(PlusLicenseActivity.class);
	}

	@Test
	public void aMediaLinkOnThePlusPagePlaysAndPauses() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Writes the "set" flag directly so the menu skips the licence; commit() writes
		// synchronously, so the value is there before the menu reads it.
		prefs(context).edit().putBoolean("set", true).commit();
		Activity plus = openPlus(PlusActivity.class);
		WebView page = (WebView) plus.findViewById(R.id.webView1);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://media.example/de/en/", url);

		// the page as the stand-in host serves it; the web view hands its media link to the app
		Matcher link = Pattern.compile("href=\"([^\"]+\\.mp4)\"").matcher(fetch(url));
		assertTrue(link.find());
		// Calling the WebViewClient by hand stands for a tap on the link; true means the web view
		// does not load it itself but hands it to the app, which starts the player.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
		Intent play = shadowOf(plus).getNextStartedActivity();
		assertEquals(PlusPlayActivity.class.getName(), play.getComponent().getClassName());

		// The player is built from the intent the Plus page started, so the link reaches it as the
		// video URI checked next.
		ActivityController<PlusPlayActivity> controller = Robolectric.buildActivity(PlusPlayActivity.class, play).setup();
		PlusPlayActivity player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.plus_video_view);
		assertEquals(link.group(1), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		View controls = player.findViewById(R.id.control_layout);
		idle();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// One-element array so the anonymous MediaPlayer below can pass out the listener it
		// receives, since a lambda or inner class can only capture effectively final locals.
		MediaPlayer.OnBufferingUpdateListener[] buffering = new MediaPlayer.OnBufferingUpdateListener[1];
		// onPrepared is called by hand with a MediaPlayer whose only change is to keep the
		// buffering listener the activity registers on it.
		player.onPrepared(new MediaPlayer() {
			@Override
			public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
				buffering[0] = listener;
			}
		});
		View loading = player.findViewById(R.id.play_buffer_layout);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// A single buffering update, here 10, is enough to hide the loading overlay.
		buffering[0].onBufferingUpdate(null, 10);   // the clip's length is not known yet
		assertEquals(View.GONE, loading.getVisibility());

		View playPause = player.findViewById(R.id.play_pause_btn);
		playPause.performClick();
		assertFalse(video.isPlaying());
		// Moving the clock 6 s runs any delayed hide of the controls; while paused they must stay
		// visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.VISIBLE, controls.getVisibility());   // paused: the controls stay

		playPause.performClick();
		assertTrue(video.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Resumed playback hides the controls once 6 s pass, which is more than the 5 s delay.
		assertEquals(View.INVISIBLE, controls.getVisibility()); // playing: they hide after 5 s
		// controller.pause() runs onPause, which must stop the video.
		controller.pause();
		assertFalse(video.isPlaying());

		controller.resume();   // back: loading until the next buffering update, the screen kept on
		idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		buffering[0].onBufferingUpdate(null, 20);
		assertEquals(View.GONE, loading.getVisibility());
		// The latest wake lock created must still be held after the activity resumes.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** The main menu's Plus row, as a user taps it; the screen it opens must be the expected one. */
	private static Activity openPlus(Class<? extends Activity> expected) {
		// A fresh EyeTVMain on each call, so anything carried from an earlier call has to come
		// through the stored preferences.
		Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
		idle();
		clickRow((ListView) main.findViewById(R.id.stdlist), EyeTVMain.FOLDER_PLUS);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent itself, so its extras and data reach it as
		// they would on a device.
		Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return screen;
	}

	private static void clickRow(ListView menu, long id) {
		// Looks the row up by its ListItem id instead of its position; when ids repeat, the last
		// match wins.
		int index = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((ListItem) menu.getAdapter().getItem(i)).getId() == id) {
				index = i;
			}
		}
		// index stays -1 when no row carries the id, which fails here instead of clicking a wrong
		// row.
		assertTrue(index >= 0);
		// No row view is passed; the list's listener receives the index as both position and id.
		menu.performItemClick(null, index, index);
		idle();
	}

	private static void clickCountry(Activity license, String name) {
		ListView list = (ListView) license.findViewById(R.id.country_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Captions are compared exactly, so they depend on the locale; the first match is
			// clicked.
			if (name.equals(((ListItem) list.getAdapter().getItem(i)).getCaption())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// Fails the test when no caption in the list matches.
		throw new AssertionError("no country " + name);
	}

	private static android.content.SharedPreferences prefs(Context context) {
		// The same "config" file the app's choices are asserted against, opened in private mode.
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the whole response body into a string as UTF-8; the stream is closed in the finally
	 * block even when reading fails.
	 */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock; idleFor is used
		// where delayed tasks must run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
