/*
 * Drives the Wi-Fi tuner box set-up wizard end to end against a WifiTunerBoxHost on the loopback
 * network. Each test starts the host in mode A or B, builds the wizard activity and presses next.
 * It then polls the current fragment and the latest dialog with waitFor, which idles the main
 * looper between checks because answers from the host arrive off the main thread. Setup nulls the
 * wizard's static state by reflection so each test builds it anew. cutPause interrupts the long
 * pauses the screens sleep through after a reboot or a firmware upload.
 */
package com.evmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.hosts.WifiTunerBoxHost;
import com.evmero.netstreamair.fragment.NetSteamAirBaseFragment;
import com.evmero.netstreamair.fragment.NetStreamAirActivity;
import com.evmero.netstreamair.fragment.NetStreamDetechDeviceFragment;
import com.evmero.netstreamair.fragment.NetStreamDeviceStartUpFragment;
import com.evmero.netstreamair.fragment.NetStreamFinishFragment;
import com.evmero.netstreamair.fragment.NetStreamFoundDeviceFragment;
import com.evmero.netstreamair.fragment.NetStreamStartUserFragment;
import com.evmero.netstreamair.fragment.NetStreamUpgradeFragment;
import com.evmero.netstreamair.fragment.NetStreamWIFISettingFragment;
import com.evmero.nettv.route.searchdevice.ScanDevice;
import com.evmero.util.RemindUtil;
import com.evmero.view.DonutProgress;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The set-up wizard of the Wi-Fi tuner box against the stand-in box on 127.0.0.2
 * (stubs/hosts WifiTunerBoxHost), one test per job.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	/**
	 * Reboot delay handed to the host before it starts, kept at half a second so a reboot test
	 * does not wait long.
	 */
	private static final long REBOOT_MILLIS = 500;
	private WifiTunerBoxHost box;
	private ActivityController<NetStreamAirActivity> controller;
	private NetStreamAirActivity activity;

	@Before
	public void resetSharedState() throws Exception {
		// The wizard keeps its client, dialogs helper and scanner in statics, bound to the first activity.
		for (String name : new String[] { "mRalinkClient", "ralinkClientWrap", "remind", "routeSharePreference" }) {
			// These fields are set through reflection because they cannot be reached otherwise.
			// Null makes the wizard create them again.
			setStatic(NetSteamAirBaseFragment.class, name, null);
		}
		setStatic(ScanDevice.class, "scanDevice", null);
		setStatic(RemindUtil.class, "Remind", null);
		RemindUtil.isShowHintDialog = false;
		// Set to 60 * 1000 = 60000 for every test. finishReturnsToSettings lowers it to 2000 after
		// this has run.
		NetSteamAirBaseFragment.loadingTimeOutCount = 60 * 1000;
	}

	@After
	public void stopBox() {
		// box stays null if startBox failed before assigning it, since JUnit uses a new instance
		// per test.
		if (box != null) {
			box.stop();
		}
	}

	@Test
	public void detectFindsBoxInBModeAndShowsFoundDevice() throws Exception {
		startBox("B");
		reachFoundDevice();
		assertTrue(box.getRequests().contains("GET /getfile/version"));
	}

	@Test
	public void detectWithAModeBoxAsksForWifiSetting() throws Exception {
		startBox("A");
		startWizard();
		// A mode A box leads to the question whether to set up Wi-Fi, which is checked by the
		// dialog's hint text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogShows(R.string.is_wifi_setting), 20);
	}

	@Test
	public void declinedWifiSettingShowsDeviceInfoEvenWithoutTunersRow() throws Exception {
		startBox("A");
		// The host leaves the Tuners row out of its device info; the wizard must still reach the
		// info screen.
		box.leaveOutInfoRow("Tuners");
		startWizard();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogShows(R.string.is_wifi_setting), 20);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_No).performClick();
		waitFor(() -> current() instanceof NetStreamStartUserFragment
				&& text(R.id.deviceName).endsWith("Tuner box"), 20);
		// The label and the MAC are joined with no separator. The Tuner field shows only its
		// label, since the host sent no value.
		assertEquals(activity.getString(R.string.Mac) + "02:00:00:00:00:01", text(R.id.Mac));
		assertEquals(activity.getString(R.string.Tuner), text(R.id.Tuner));
	}

	@Test
	public void detectWithoutBoxShowsRescanAndNext() throws Exception {
		startBox("B");
		box.powerOff();
		startWizard();
		waitFor(() -> current() instanceof NetStreamDetechDeviceFragment
				&& view(R.id.bt_rescan).getVisibility() == View.VISIBLE
				&& view(R.id.bt_next).getVisibility() == View.VISIBLE, 20);
	}

	@Test
	public void wifiSettingIsUploadedAndBoxComesBackAfterReboot() throws Exception {
		startBox("B");
		AlertDialog pwd = openPasswordDialogForHomeNet();
		((EditText) pwd.findViewById(R.id.edit_pwd)).setText("secret-pass");
		pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogShows(R.string.wifiSettingRebootHint), 20);
		// The host stores the upload as three newline-terminated lines: security mode, network
		// name and pass phrase.
		assertEquals("WPA2PSK\nHomeNet\nsecret-pass\n", box.getWifiConf());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_Yes).performClick();
		// Order matters here: first the reboot request, then the host up again, then the pause in
		// onRebootFinish cut short.
		waitFor(() -> box.getRequests().contains("GET /reboot"), 10);
		waitFor(() -> !box.isDown(), 10);
		cutPause("onRebootFinish", 20);
		waitFor(() -> current() instanceof NetStreamDeviceStartUpFragment
				&& view(R.id.bt_next).getVisibility() == View.VISIBLE, 40);
		assertTrue(box.getRequests().contains("GET /reboot"));
	}

	@Test
	public void passwordDialogClosesOnRotationAndTheNetworkIsPickedAgain() throws Exception {
		startBox("B");
		openPasswordDialogForHomeNet();
		// recreate stands in for a rotation and returns a new activity. The password dialog is
		// gone, so HomeNet is picked again from the list.
		activity = controller.recreate().get();
		AlertDialog pwd = pickHomeNet();
		((EditText) pwd.findViewById(R.id.edit_pwd)).setText("secret-pass");
		pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogShows(R.string.wifiSettingRebootHint), 20);
		assertEquals("WPA2PSK\nHomeNet\nsecret-pass\n", box.getWifiConf());
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		startBox("B");
		AlertDialog pwd = openPasswordDialogForHomeNet();
		((EditText) pwd.findViewById(R.id.edit_pwd)).setText("short");
		pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5);
		assertEquals("Pass Phrase length should be larger than 8!", ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isShowing());
		assertNull(box.getWifiConf());
	}

	@Test
	public void restoreUploadsTheAppsFirmwareWithProgress() throws Exception {
		startBox("B");
		reachFoundDevice();
		view(R.id.restore_Device).performClick();
		waitFor(() -> dialogShows(R.string.Restore_Device_Hint), 10);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_Yes).performClick();
		cutPause("onUpgradeFirmwareFinish", 20);
		waitFor(() -> current() instanceof NetStreamUpgradeFragment
				&& view(R.id.bt_next).getVisibility() == View.VISIBLE, 20);
		assertEquals(1600000000L, box.getFirmwareTime());
		assertEquals(100, ((com.evmero.view.DonutProgress) view(R.id.donut_progress)).getProgress());
	}

	@Test
	public void refusedFirmwareIsNotReportedAsSuccess() throws Exception {
		startBox("B");
		box.refuseFirmware();
		reachFoundDevice();
		view(R.id.restore_Device).performClick();
		waitFor(() -> dialogShows(R.string.Restore_Device_Hint), 10);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_Yes).performClick();
		cutPause("onUpgradeFirmwareFinish", 20);
		DonutProgress progress = (DonutProgress) view(R.id.donut_progress);
		// The ring still reaches 100 when the host refuses. What tells failure from success is the
		// text below the ring and the hidden next button.
		waitFor(() -> progress.getProgress() == 100, 10);
		// The ring has no getter for the text below the percentage.
		Field text = DonutProgress.class.getDeclaredField("innerBottomText");
		text.setAccessible(true);
		assertEquals(activity.getString(R.string.intall_firmware), text.get(progress));
		assertEquals(View.INVISIBLE, view(R.id.bt_next).getVisibility());
	}

	@Test
	public void finishReturnsToSettings() throws Exception {
		startBox("B");
		// Lowered from 60000 before the wizard starts. The host is powered off after the reboot
		// request, so it does not come back for the wizard to find.
		NetSteamAirBaseFragment.loadingTimeOutCount = 2000;
		reachFoundDevice();
		view(R.id.exit_Recovery_mode).performClick();
		waitFor(() -> box.getRequests().contains("GET /reboot"), 10);
		box.powerOff();
		cutPause("onRebootFinish", 10);
		waitFor(() -> current() instanceof NetStreamFinishFragment, 30);
		view(R.id.finish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private void startBox(String mode) throws Exception {
		box = new WifiTunerBoxHost(mode);
		box.setRebootMillis(REBOOT_MILLIS);
		box.start();
	}

	private void startWizard() throws Exception {
		controller = Robolectric.buildActivity(NetStreamAirActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.next).performClick();
	}

	private void reachFoundDevice() throws Exception {
		startWizard();
		waitFor(() -> current() instanceof NetStreamFoundDeviceFragment, 20);
	}

	private AlertDialog openPasswordDialogForHomeNet() throws Exception {
		reachFoundDevice();
		view(R.id.setup_Wifi).performClick();
		return pickHomeNet();
	}

	private AlertDialog pickHomeNet() throws Exception {
		waitFor(() -> current() instanceof NetStreamWIFISettingFragment
				&& ((ListView) view(R.id.lv_network_list)).getCount() == 3, 20);
		ListView list = (ListView) view(R.id.lv_network_list);
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	private View view(int id) {
		return current().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean dialogShows(int textId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, or no alert_hint view in it, gives false rather than an exception, so waitFor
		// can keep polling.
		View hint = dialog == null ? null : dialog.findViewById(R.id.alert_hint);
		return hint != null && dialog.isShowing()
				&& activity.getString(textId).equals(((android.widget.TextView) hint).getText().toString());
	}

	/**
	 * The deadline is wall-clock time. Each round first runs the main looper's pending work so
	 * posted UI changes apply, then checks the condition, then sleeps 50 ms. On timeout the
	 * message names the fragment on screen.
	 */
	private void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not reached within " + seconds + " s; screen: " + current());
	}

	/**
	 * Waits until a thread sleeps in the given callback (the screens pause 10 s there and go on
	 * when interrupted) and interrupts that sleep.
	 */
	private void cutPause(String method, int seconds) throws Exception {
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] stack = thread.getValue();
				int caller = 0;
				// Skips the frames of java.lang.Thread itself, such as sleep and any inner sleep
				// method it calls, to find the caller. For [Thread.sleep0, Thread.sleep,
				// X.onRebootFinish, ...] caller is 2.
				while (caller < stack.length && stack[caller].getClassName().equals("java.lang.Thread")) {
					caller++;
				}
				// caller > 0 with stack[0] a sleep method means the thread is asleep inside
				// java.lang.Thread. The thread is interrupted only when the first frame outside it
				// is the named callback, and only the first such thread found is interrupted.
				if (caller > 0 && caller < stack.length && stack[0].getMethodName().startsWith("sleep")
						&& stack[caller].getMethodName().equals(method)) {
					thread.getKey().interrupt();
					return true;
				}
			}
			return false;
		}, seconds);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField looks only at that class, not its superclasses. A null target in set
		// works because the field is static.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
