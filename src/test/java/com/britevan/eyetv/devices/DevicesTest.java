/*
 * Tests the device layer in two parts. The first copies the sample transponder files to where the
 * file device reads them and clears Globals' devices, so addStaticDevices makes the file device
 * current. It then autoscans and saves the found channels as stored list 0. Finally it clears the
 * in-memory lists and Globals' private initialized flag and calls initialize again, as at a fresh
 * start, to check that the list comes back from settings. The second part checks the equality
 * rules for network and USB devices. waitFor polls with the main looper drained and fails after
 * about 10 s.
 */
package com.britevan.eyetv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Looper;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.tCESystemType;
import com.britevan.eyetv.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The device layer: the file device on the sample air, stored channel lists, device identity. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Written by the autoscan-finished callback and polled by waitFor; it stays null until the
     * scan ends.
     */
    private Channel[] mFound;

    @Test
    public void fileDeviceOnTheAirInitializesAndItsScannedListComesBackAtTheNextStart() throws Exception {
        File transponder = new File(Environment.getExternalStorageDirectory(), EyeTVDeviceFile.FILEDEVICE_TRANSPONDER_PATH);
        transponder.mkdirs();
        for (File f : new File("stubs/air").listFiles()) {
            // Files.copy without a replace option throws if a file of that name is already there,
            // so the transponder folder must not already hold these files.
            Files.copy(f.toPath(), new File(transponder, f.getName()).toPath());
        }
        // Clearing the callback, the devices and the current device first means the current device
        // afterwards comes from addStaticDevices alone.
        Globals.setUICallback(null);
        Globals.removeAllDevices(false);
        Globals.cleanCurrentDevice(true);
        Globals.addStaticDevices();
        final EyeTVDevice device = Globals.getCurrentDevice();
        assertTrue(device instanceof EyeTVDeviceFile);
        waitFor(() -> device.getInitializationState() == 3);

        device.setAutoscanListener(new EyeTVDevice.AutoscanListener() {
            public void OnAutoscanStarted() {}
            public void OnAutoscanFinished(Channel[] found) { mFound = found; }
            public void OnAutoscanProgress(int index, int max) {}
            public void OnAutoscanFoundChannels(String[] names) {}
            public void OnAutoscanError(int error) {}
            public boolean ShouldAbortAutoscan() { return false; }
        });
        // Scans for country "DE" and DVB-T, passing two empty vectors.
        device.startAutoscanAsync("DE", tCESystemType.kCESystemType_DVBT, new IntVector(), new IntVector());
        waitFor(() -> mFound != null);
        ChannelList list = new ChannelList();
        for (Channel c : mFound) {
            list.addChannel(c);
        }
        Settings.Channels.ChannelList[0].setValue(list);
        Settings.Channels.save();

        // the next start of the app: its lists come from the stored settings
        Globals.cleanChannelLists();
        // The private flag is cleared through reflection so that initialize runs again as on a
        // fresh start.
        java.lang.reflect.Field initialized = Globals.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Globals.initialize();
        assertEquals(mFound.length, Globals.getChannelList(0).getCount());
        assertEquals(mFound[0].getName(), Globals.getChannelList(0).getChannel(0).getName());
    }

    @Test
    public void devicesAreTheSameByKindAndAddressNameOrUsbStick() {
        assertTrue(new EyeTVDeviceNetstream("Box", "127.0.0.1", 80).equals(new EyeTVDeviceNetstream("Box", "127.0.0.1", 80)));
        // The name differs here and the devices are still equal, while a different address alone
        // makes them unequal.
        assertTrue(new EyeTVDeviceNetstream("Box", "127.0.0.1", 80).equals(new EyeTVDeviceNetstream("Renamed", "127.0.0.1", 80)));
        assertFalse(new EyeTVDeviceNetstream("Box", "127.0.0.1", 80).equals(new EyeTVDeviceNetstream("Box", "127.0.0.2", 80)));

        EyeTVDevice box = new EyeTVDeviceNetstream("Box", "127.0.0.1", 80);
        // With true, the lowercase "box" matches "Box"; with false, it does not.
        assertTrue(box.equals(box.getDeviceType(), "box", true));
        assertFalse(box.equals(box.getDeviceType(), "box", false));

        UsbDevice stick = usbStick("/dev/bus/usb/001/002");
        UsbDevice other = usbStick("/dev/bus/usb/001/003");
        EyeTVDevice device = new EyeTVDeviceSianoUSB(stick);
        // A USB device equals the UsbDevice it was made from, but not one at another bus path.
        assertTrue(device.equals(stick));
        assertFalse(device.equals(other));
        // The cast makes the compiler pick the equals(Object) overload, so device-to-device
        // equality is checked as well.
        assertTrue(device.equals((Object) new EyeTVDeviceSianoUSB(stick)));
    }

    private static UsbDevice usbStick(String path) {
        return new UsbDevice.Builder(path, 6271, 512, 0, 0, 0, "Britevan", "Stick", "1.0",
                new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "1"; }
                });
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms, about 10 s, then the assertion fails if the condition still
        // does not hold.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
