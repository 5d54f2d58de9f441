/*
 * Wraps an Android UsbDevice as an EyeTVDevice with USB connection, identified by its USB path.
 * Initialization registers the stick's path, name, vendor and product ids with the generic device,
 * and equality compares path, vendor and product.
 */
package com.britevan.eyetv.devices.base;

import android.hardware.usb.UsbDevice;

/**
 * A tuner stick on the USB host port. Subclasses are built by UsbDeviceManager through their
 * public (UsbDevice) constructor.
 */
public class EyeTVDeviceUSB extends EyeTVDevice
{
	protected final UsbDevice mUsbDevice;

	public EyeTVDeviceUSB(UsbDevice usbDevice)
	{
		// The display name falls back to the USB path when the stick reports no product name.
		super(7, CONNECTION_USB, usbDevice.getProductName() != null ? usbDevice.getProductName() : usbDevice.getDeviceName());
		mUsbDevice = usbDevice;
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();

		// Registration is skipped when base initialization leaves no generic device.
		if (null != mGenericDevice)
			mGenericDevice.createUSBDevice(getUsbPath(), getDeviceName(), mUsbDevice.getVendorId(), mUsbDevice.getProductId());
	}

	public String getUsbPath()
	{
		return mUsbDevice.getDeviceName();
	}

	public static String getUsbPath(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceUSB)
			return ((EyeTVDeviceUSB) device).getUsbPath();
		return "";
	}

	/** The same stick: same USB path, vendor and product. */
	@Override
	public boolean equals(UsbDevice usbDevice)
	{
		return usbDevice != null && usbDevice.getDeviceName().equals(getUsbPath())
				&& usbDevice.getVendorId() == mUsbDevice.getVendorId() && usbDevice.getProductId() == mUsbDevice.getProductId();
	}

	@Override
	public boolean equals(EyeTVDevice device)
	{
		return (device instanceof EyeTVDeviceUSB) && equals(((EyeTVDeviceUSB) device).mUsbDevice);
	}

	@Override
	public int hashCode()
	{
		// Hashing on the path alone stays consistent with equals, since equal devices share a
		// path.
		return getUsbPath().hashCode();
	}
}
