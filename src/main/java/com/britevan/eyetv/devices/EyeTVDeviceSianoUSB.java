package com.britevan.eyetv.devices;

import android.hardware.usb.UsbDevice;

import com.britevan.eyetv.devices.base.EyeTVDeviceUSB;

/**
 * A Siano based USB tuner stick (named in res/xml/device_filter.xml).
 */
public class EyeTVDeviceSianoUSB extends EyeTVDeviceUSB
{
	public EyeTVDeviceSianoUSB(UsbDevice usbDevice)
	{
		super(usbDevice);
	}
}
