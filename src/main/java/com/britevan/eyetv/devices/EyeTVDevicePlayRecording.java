package com.britevan.eyetv.devices;

import com.britevan.eyetv.devices.base.EyeTVDevice;

/**
 * The device that plays back a recording: a player without a tuner.
 */
public class EyeTVDevicePlayRecording extends EyeTVDevice
{
	public static final String NAME = "Recording Player";

	public EyeTVDevicePlayRecording()
	{
		super(8, CONNECTION_LOCAL, NAME);
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();

		if (null != mGenericDevice)
			mGenericDevice.createPlaybackDevice();
	}
}
