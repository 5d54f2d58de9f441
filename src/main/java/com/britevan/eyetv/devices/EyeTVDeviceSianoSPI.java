/*
 * Represents the built-in SPI tuner as local device type 9; once its generic device exists, that
 * device is set up as an SPI device under this device's name.
 */
package com.britevan.eyetv.devices;

import com.britevan.eyetv.devices.base.EyeTVDevice;

/**
 * The built-in SPI tuner, added as a static device.
 */
public class EyeTVDeviceSianoSPI extends EyeTVDevice
{
	public static final String NAME = "SPI Tuner";

	public EyeTVDeviceSianoSPI()
	{
		super(9, CONNECTION_LOCAL, NAME);
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();

		if (null != mGenericDevice)
			mGenericDevice.createSPIDevice(getDeviceName());
	}
}
