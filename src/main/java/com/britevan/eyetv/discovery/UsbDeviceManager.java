/*
 * Turns an attached USB device into the app's own device object. getEyeTVDeviceFromUsbDevice maps
 * the vendor and product IDs to a class name through the device_filter XML resource via
 * getDeviceClassName. It then opens the device to read its manufacturer, product and serial
 * strings with getUsbString and builds an instance of that class by reflection. Separately,
 * checkIntent takes a USB-attach broadcast and registers the device only if the UsbManager lists
 * it. All methods are static, and the only shared state they touch is in Globals: the unsupported
 * and broken-USB flags and the discovered-device list.
 */
package com.britevan.eyetv.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceUSB;
import com.britevan.eyetv.utils.SystemUtils;
import com.britevan.eyetv.utils.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and the log tag, with no per-instance state; NewApi lint warnings for
 * the USB host calls are suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class UsbDeviceManager
{
    protected static final String TAG = "UsbDeviceManager";


    /**
     * Returns null when the device is null, the USB service is missing, the vendor/product pair
     * has no class in device_filter, opening fails, or an exception is thrown before construction;
     * otherwise returns a new instance of the mapped EyeTVDeviceUSB subclass built through its
     * UsbDevice constructor.
     */
    public static EyeTVDevice getEyeTVDeviceFromUsbDevice(final UsbDevice usbDevice) {
        EyeTVDeviceUSB eyeTVDevice = null;
        if (usbDevice == null) {
            return null;
        }

        final Context context = EyeTVApp.getAppContext();
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }

        try {
            // The unsupported flag is cleared at the start of each lookup, before any check runs.
            Globals.setUnsupportedUsbDevice(false);
            final String deviceClassName = getDeviceClassName(usbDevice);
            Log.d(TAG, "### deviceClassName --->" + deviceClassName);

            if (deviceClassName != null && deviceClassName.length() > 0) {

                // The connection is opened only to read the descriptor strings and is closed
                // before the device object is created.
                UsbDeviceConnection usbConnection2 = usbManager.openDevice(usbDevice);
                if (usbConnection2 != null) {
                    Log.i(TAG, "open succeeded");

                    // Indices 0, 1 and 2 select the manufacturer, product and serial strings; each
                    // comes back empty rather than null when reading fails, so the length checks
                    // below cannot throw.
                    String manufacturerString = getUsbString(usbConnection2, 0);
                    String productString = getUsbString(usbConnection2, 1);
                    String serialNumberString = getUsbString(usbConnection2, 2);

                    usbConnection2.close();

                    Log.i(TAG, "USB manufacturerString =" + manufacturerString);
                    Log.i(TAG, "USB productString      =" + productString);
                    Log.i(TAG, "USB serialNumberString =" + serialNumberString);

                    // The manufacturer check runs only when both strings were read; an unreadable
                    // descriptor skips it.
                    if (manufacturerString.length() > 0 && productString.length() > 0) {
                        final String app_name = context.getString(R.string.app_name);
                        boolean found = false;

                        List<String> supportedManufacturers = new ArrayList<String>();

                        // The supported list depends on the app name from resources: "iDTV" is
                        // tested before "PadTV" and "Medion", the first matching branch wins, and
                        // any other name falls to the default pair.
                        if (app_name.contains("iDTV")) {
                            supportedManufacturers.add("Dexatek");
                        }
                        else if (app_name.contains("PadTV")) {
                            supportedManufacturers.add("Evmero");
                            supportedManufacturers.add("MDTV Receiver");
                        }
                        else if (app_name.contains("Medion")) {
                            supportedManufacturers.add("Medion");
                            supportedManufacturers.add("Creatix");
                        }
                        else {
                            supportedManufacturers.add("Britevan");
                            supportedManufacturers.add("Evmero");
                        }

                        Log.i(TAG, "Verify USB manufacturer is valid for this app");
                        Log.i(TAG, " ## app_name is         '" + app_name + "'");
                        for (String supportedManufacturer : supportedManufacturers) {
                            Log.i(TAG, " ## checking against    '" + supportedManufacturer + "'");
                            // The comparison is exact and case-sensitive, so "dexatek" would not
                            // match "Dexatek".
                            if (manufacturerString.equals(supportedManufacturer)) {
                                found = true;
                                break;
                            }
                        }

                        if (found == false) {
                            Log.e(TAG, " ## ERROR: unsupported USB device!");
                        }
                    }

                    // forName throws if the name is unknown and asSubclass throws
                    // ClassCastException if the class is not an EyeTVDeviceUSB; both land in the
                    // catch below and leave the result null.
                    final Class<?> deviceClass = Class.forName(deviceClassName).asSubclass(EyeTVDeviceUSB.class);
                    if (deviceClass != null) {
                        // The class must have a public constructor taking a UsbDevice;
                        // getConstructor throws NoSuchMethodException otherwise.
                        final Constructor<?> deviceClassConstructor = deviceClass.getConstructor(UsbDevice.class);
                        if (deviceClassConstructor != null) {
                            eyeTVDevice = (EyeTVDeviceUSB)deviceClassConstructor.newInstance(usbDevice);
                            // A product string of six or more characters replaces the device name;
                            // shorter or empty strings leave the name unchanged.
                            if (productString != null && productString.length() > 5) {
                                eyeTVDevice.setDeviceName(productString);
                            }
                        }
                        else {
                            Log.e(TAG, "deviceClassConstructor not found for " + deviceClassName);
                        }
                    }
                    else {
                        Log.e(TAG, "deviceClass not found for " + deviceClassName);
                    }
                }
                else {
                    Log.e(TAG, "openDevice() failed for " + usbDevice);
                    // On open failure the system info is logged and, for the device model matched
                    // by SystemUtils, the broken-USB flag is raised.
                    SystemUtils.printSystemInfo();
                    if (true == SystemUtils.isSamsungGalaxyS4WithUsbBug()) {
                        Globals.setBrokenUSBImplementation(true);
                    }
                }
            }
            else {
                Log.e(TAG, "unknown device class " + deviceClassName);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "### EXCEPTION ###");
            Log.exception(TAG, e);
        }

        return eyeTVDevice;
    }

    /**
     * Reads one descriptor string through three GET_DESCRIPTOR control transfers, each with a
     * one-second timeout, and returns an empty string if any step fails or whichString is not 0, 1
     * or 2.
     */
    public static String getUsbString(UsbDeviceConnection usbConnection, int whichString) {
        String result = "";
        byte[] buffer = new byte[128];
        final int USB_REQ_GET_DESCRIPTOR = 0x06;
        final int LIBUSB_DT_DEVICE = 0x01;
        final int LIBUSB_DT_STRING = 0x03;

        final int deviceDescriptorLength = 18;
        // The 18-byte standard device descriptor holds the string indices for manufacturer,
        // product and serial number at offsets 14, 15 and 16; a short or failed read, which
        // returns a negative length, ends here.
        int length = usbConnection.controlTransfer(UsbConstants.USB_DIR_IN, // requestType,
                USB_REQ_GET_DESCRIPTOR, // request
                (LIBUSB_DT_DEVICE << 8) | 0x00, // value
                0, // index,
                buffer,
                deviceDescriptorLength, // length,
                1000); // timeout

        if (length == deviceDescriptorLength) {
            int stringIndex = 0;
            if (whichString == 0) {
                stringIndex = buffer[14]; // manufacturer
            }
            else if (whichString == 1) {
                stringIndex = buffer[15]; // product
            }
            else if (whichString == 2) {
                stringIndex = buffer[16]; // serial number
            }

            // Index 0 means the device has no such string, and it is also what an out-of-range
            // whichString leaves behind, so both reach the same log line.
            if (stringIndex > 0) {
                // string descriptor 0 holds the supported language ids
                final int languageIdDescriptorLength = 42;
                length = usbConnection.controlTransfer(UsbConstants.USB_DIR_IN, // requestType,
                        USB_REQ_GET_DESCRIPTOR, // request
                        (LIBUSB_DT_STRING << 8) | 0x00, // value
                        0, // index,
                        buffer,
                        languageIdDescriptorLength, // length,
                        1000); // timeout

                if (length > 3) {
                    // The first language ID sits little-endian in bytes 2 and 3; bytes 0x09 and
                    // 0x04 give 0x0409, which is passed as wIndex to request the string in that
                    // language.
                    final int index = ((buffer[3] & 0xFF) << 8) + (buffer[2] & 0xFF);

                    final int descriptorLength = 42;
                    // Requesting 42 bytes allows the 2-byte header plus at most 20 characters, so
                    // longer strings are cut off.
                    length = usbConnection.controlTransfer(UsbConstants.USB_DIR_IN, // requestType,
                            USB_REQ_GET_DESCRIPTOR, // request
                            (LIBUSB_DT_STRING << 8) | stringIndex, // value
                            index, // index,
                            buffer,
                            descriptorLength, // length,
                            1000); // timeout

                    if (length > 2) {
                        // UTF-16LE text: take the low byte of each character
                        for (int i = 2; i < length; i += 2) {
                            // A zero low byte ends the text; for a 10-byte reply holding A, B, C,
                            // D the loop reads offsets 2, 4, 6 and 8 and returns "ABCD".
                            if (buffer[i] == 0)
                                break;
                            result += (char)buffer[i];
                        }
                    }
                    else {
                        Log.e(TAG, "cannot read string descriptor");
                    }
                }
                else {
                    Log.e(TAG, "cannot read string descriptor for getting language");
                }
            }
            else {
                Log.e(TAG, "invalid whatString " + whichString);
            }
        }
        else {
            Log.e(TAG, "cannot read device descriptor");
        }

        return result;
    }

    /**
     * Scans the device_filter XML resource for an entry whose vendor and product IDs equal the
     * device's and returns its class name, or an empty result when nothing matches or parsing
     * fails.
     */
    public static String getDeviceClassName(final UsbDevice usbDevice) {
        final Context context = EyeTVApp.getAppContext();
        String deviceClassName = "";

        final int vendorId = usbDevice.getVendorId();
        final int productId = usbDevice.getProductId();
        int xml_vendorId = 0;
        int xml_productId = 0;

        Log.i(TAG, String.format("checking vendor_id/product_id 0x%04X/0x%04X", vendorId, productId));

        try {
            // The resource is looked up by name at run time, so a missing file gives id 0 and only
            // a log line.
            final int resourceId = context.getResources().getIdentifier("device_filter", "xml",
                    context.getPackageName());
            if (resourceId != 0) {
                XmlResourceParser xmlPP = context.getResources().getXml(resourceId);
                try {
                // The first next() moves past the start of the document, so the loop begins at the
                // first real event.
                xmlPP.next();
                int eventType = xmlPP.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlPP.getName().equalsIgnoreCase("usb-device")) {
                            // IDs are parsed as decimal, so vendor-id="1234" matches vendor ID
                            // 0x04D2; a hex value or a missing attribute throws
                            // NumberFormatException, which aborts the scan and leaves the result
                            // empty.
                            xml_vendorId = Integer.parseInt(xmlPP.getAttributeValue(null, "vendor-id"));
                            xml_productId = Integer.parseInt(xmlPP.getAttributeValue(null, "product-id"));
                        }
                        else if (xmlPP.getName().equalsIgnoreCase("device-class")) {
                            // A device-class tag counts only after a usb-device tag has set both
                            // IDs, and a zero ID in the file can never match.
                            if (xml_vendorId != 0 && xml_productId != 0) {
                                final String className = xmlPP.getAttributeValue(null, "name");
                                Log.i(TAG, String.format("checking against vid/pid 0x%04X/0x%04X, className '%s'",
                                        xml_vendorId, xml_productId, className));
                                if (vendorId == xml_vendorId && productId == xml_productId) {
                                    deviceClassName = className;
                                    // break leaves the while loop, so the first matching pair wins
                                    // and later duplicates are ignored.
                                    break;
                                }
                            }
                            // Resetting after each device-class tag ties every class name to the
                            // usb-device tag just before it; a second device-class without a new
                            // usb-device is skipped.
                            xml_vendorId = xml_productId = 0;
                        }
                    }
                    eventType = xmlPP.next();
                }
                } finally {
                    // The parser is closed even when parsing throws, before the outer catch logs
                    // the error.
                    xmlPP.close();
                }
            }
            else {
                Log.e(TAG, "cannot get id of device_filter.xml");
            }
        }
        catch (final Exception e) {
            Log.exception(TAG, e);
        }

        // A matched device-class without a name attribute yields null, so both null and empty
        // count as unsupported.
        if (deviceClassName == null || deviceClassName.equals("")) {
            Log.w(TAG, String.format("vid/pid 0x%04X/0x%04X not supported", vendorId, productId));
        }

        return TextUtils.NoNullString(deviceClassName);
    }

    /**
     * Reacts only to ACTION_USB_DEVICE_ATTACHED, and other actions do nothing; the intent must not
     * be null because getAction is called on it first.
     */
    public static void checkIntent(final Intent intent) {
        final String action = intent.getAction();

        Log.d(TAG, "intent: " + intent + "action: " + action);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            UsbDevice d1 = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (d1 != null) {
                Log.i(TAG, "checkIntent() ACTION_USB_DEVICE_ATTACHED device found: " + d1);

                // Only accept the device if the UsbManager actually lists it; register the listed instance.
                final Context context = EyeTVApp.getAppContext();
                UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
                boolean isFake = true;

                // The instance from the manager's own list is stored rather than the one from the
                // intent, and the first equal entry ends the search.
                for (UsbDevice d2 : usbManager.getDeviceList().values()) {
                    if (d1.equals(d2)) {
                        Globals.addDiscoveredUsbDevice(d2);
                        isFake = false;
                        break;
                    }
                }
                if (isFake) {
                    Log.e(TAG, "checkIntent() ACTION_USB_DEVICE_ATTACHED device is FAKE. Ignoring it: " + d1);
                }
            }
            else {
                Log.e(TAG, "checkIntent() ACTION_USB_DEVICE_ATTACHED device NOT found ");
            }
        }
    }
}
