package com.britevan.eyetv.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceMeron;
import com.britevan.eyetv.devices.EyeTVDeviceNetstream;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.EyeTVDeviceSianoUSB;
import com.britevan.eyetv.devices.EyeTVDeviceTivizen;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.EyeTVMain;
import com.britevan.eyetv.ui.FavoritesListActivity;
import com.britevan.eyetv.ui.NoDeviceActivity;
import com.britevan.eyetv.ui.controls.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import com.britevan.eyetv.hosts.MdnsTuner;
import com.britevan.eyetv.hosts.SatIpServer;

/**
 * Finding tuners, against the stand-in hosts on 127.0.0.1 (the discovery-address setting points
 * discovery there). The phone build without a built-in tuner (no SPI), on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	private Context mContext;
	private SatIpServer mSatIp;
	private MdnsTuner mMdns;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Config.setNeedsSplashScreen(false);
		// no device left over from earlier tests in this process
		Globals.removeAllDevices(false);
		Globals.setCurrentDevice(null, true);
		Feature.Device.DetectSPI = false;
		Settings.Device.DiscoveryAddress.setValue("127.0.0.1");
		setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
		setWifi("\"Home\"", "00:11:22:33:44:55");
	}

	@After
	public void tearDown() throws Exception {
		if (mSatIp != null)
			mSatIp.stop();
		if (mMdns != null)
			mMdns.stop();
		Globals.stopIPDeviceDiscovery();
		Globals.removeAllDevices(false);
		Settings.Device.DiscoveryAddress.setValue("");
	}

	/** A SAT>IP server answers the search: checked, added and made current; its byebye removes it. */
	@Test
	public void satIpServerFoundAndGone() throws Exception {
		mSatIp = new SatIpServer("Sat Box", "Maker", "Box 4", "SN-1", "DVBS2-2");
		mSatIp.start();
		resumeApp();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceSATIP);
		EyeTVDeviceSATIP device = (EyeTVDeviceSATIP) Globals.getCurrentDevice();
		assertEquals("Sat Box", device.getDeviceName());
		assertEquals("Maker", device.getManufacturer());
		assertEquals("127.0.0.1", device.getAddress());

		mSatIp.stop();
		mSatIp = null;
		waitFor(() -> Globals.getDiscoveredDevicesCount() == 0);
		assertNull(Globals.getCurrentDevice());
	}

	/** A SAT>IP server whose name is on the device blacklist is refused. */
	@Test
	public void blacklistedSatIpServerRefused() throws Exception {
		Feature.deviceBlacklist.add("Banned Box");
		mSatIp = new SatIpServer("Banned Box", "Maker", "Box 4", "SN-2", "DVBS2-2");
		mSatIp.start();
		resumeApp();
		sleepIdle(5000);
		assertEquals(0, Globals.getDiscoveredDevicesCount());

		// off the list, the same server is taken at the next search
		Feature.deviceBlacklist.remove("Banned Box");
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceSATIP);
	}

	/** Boxes announced over mDNS are added by their TXT data: Netstream and Tivizen. */
	@Test
	public void mdnsBoxesFound() throws Exception {
		mMdns = new MdnsTuner("_http._tcp.local.", "Netstream Box", 8080, "netstreamversion", "2.1");
		mMdns.start();
		resumeApp();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceNetstream);
		assertEquals("Netstream Box", Globals.getCurrentDevice().getDeviceName());
		assertEquals(8080, ((EyeTVDeviceNetwork) Globals.getCurrentDevice()).getPort());
		mMdns.stop();

		mMdns = new MdnsTuner("_tivizen._tcp.local.", "Tivizen Box", EyeTVDeviceTivizen.DEFAULT_PORT, "version", "1");
		mMdns.start();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceTivizen);
		assertEquals("Tivizen Box", Globals.getCurrentDevice().getDeviceName());
	}

	/** A Tivizen box is known by its service type alone, so one announced with no TXT keys is found. */
	@Test
	public void tivizenWithoutTxtKeysFound() throws Exception {
		mMdns = new MdnsTuner("_tivizen._tcp.local.", "Bare Tivizen", EyeTVDeviceTivizen.DEFAULT_PORT, null, null);
		mMdns.start();
		resumeApp();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceTivizen);
		assertEquals("Bare Tivizen", Globals.getCurrentDevice().getDeviceName());
	}

	/** On an SSID with the build's prefix the Meron box is added, with the access point as MAC. */
	@Test
	public void meronFoundOnItsWifi() throws Exception {
		setWifi("\"Meron-42\"", "0a:0b:0c:0d:0e:0f");
		resumeApp();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceMeron);
		assertEquals("127.0.0.1", ((EyeTVDeviceMeron) Globals.getCurrentDevice()).getAddress());
		assertEquals("0a:0b:0c:0d:0e:0f", Settings.Meron.Macs.getValue(Settings.Meron.Macs.getCount() - 1));
	}

	/** A USB stick: attached, permission asked and granted, current device; detached, removed. */
	@Test
	public void usbStickAttachedAndDetached() throws Exception {
		resumeApp();
		UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 6271, 512, 0, 0, 0, "Britevan", "Stick DVB-T", "1.0",
				new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) { return "1"; }
				});
		UsbManager usb = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(stick, false);
		mContext.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
		idle();
		// the user allows access, as Android's permission dialog reports it
		shadowOf(usb).addOrUpdateUsbDevice(stick, true);
		EyeTVApp.getUsbPermissionIntent().send(mContext, 0,
				new Intent().putExtra(UsbManager.EXTRA_DEVICE, stick).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		idle();
		assertTrue(Globals.getCurrentDevice() instanceof EyeTVDeviceSianoUSB);
		assertEquals("Stick DVB-T", Globals.getCurrentDevice().getDeviceName());

		shadowOf(usb).removeUsbDevice(stick);
		mContext.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
		idle();
		assertEquals(0, Globals.getDiscoveredDevicesCount());
		assertNull(Globals.getCurrentDevice());
	}

	/** With no device Live TV shows the no-device screen; when a device appears it moves on. */
	@Test
	public void noDeviceScreenUntilDeviceAppears() throws Exception {
		Activity main = resumeApp();
		ListView menu = (ListView) main.findViewById(R.id.stdlist);
		int row = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((ListItem) menu.getAdapter().getItem(i)).getId() == EyeTVMain.FOLDER_LIVETV)
				row = i;
		menu.performItemClick(null, row, row);
		idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NoDeviceActivity.class.getName(), intent.getComponent().getClassName());
		Activity noDevice = Robolectric.buildActivity(NoDeviceActivity.class, intent).setup().get();
		idle();
		assertEquals(mContext.getString(R.string.settings_no_devices_found),
				((TextView) noDevice.findViewById(R.id.message_header)).getText().toString());

		mSatIp = new SatIpServer("Sat Box", "Maker", "Box 4", "SN-3", "DVBS2-2");
		mSatIp.start();
		waitFor(() -> Globals.getCurrentDevice() != null);
		idle();
		// The no-device message is gone: on to the channel lists, or, for a device that is ready
		// but not scanned yet (the stand-in is ready at once), the no-channels hint.
		Intent next = shadowOf(noDevice).getNextStartedActivity();
		if (next != null)
			assertEquals(FavoritesListActivity.class.getName(), next.getComponent().getClassName());
		else
			assertEquals(mContext.getString(R.string.channels_no_data_status),
					((TextView) noDevice.findViewById(R.id.message_header)).getText().toString());
	}

	/** Network loss stops discovery and removes the network devices; network back restarts it. */
	@Test
	public void networkLossAndReturn() throws Exception {
		mSatIp = new SatIpServer("Sat Box", "Maker", "Box 4", "SN-4", "DVBS2-2");
		mSatIp.start();
		resumeApp();
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceSATIP);

		setNetwork(-1);
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(0, Globals.getDiscoveredDevicesCount());
		sleepIdle(2000);
		assertEquals(0, Globals.getDiscoveredDevicesCount());

		setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> Globals.getCurrentDevice() instanceof EyeTVDeviceSATIP);
	}

	// The main menu resumes, and with it the app (receivers, static and USB devices, discovery).
	private static Activity resumeApp() {
		Activity main = Robolectric.buildActivity(EyeTVMain.class).setup().get();
		idle();
		return main;
	}

	private void setNetwork(int transport) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		if (transport >= 0)
			shadowOf(caps).addTransportType(transport);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}

	private void setWifi(String ssid, String bssid) throws Exception {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleepIdle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			idle();
			Thread.sleep(50);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
		idle();
	}
}
