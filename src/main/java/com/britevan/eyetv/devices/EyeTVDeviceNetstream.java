package com.britevan.eyetv.devices;

import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;

/**
 * A Netstream network tuner, found through mDNS and watched by the ping thread.
 */
public class EyeTVDeviceNetstream extends EyeTVDeviceNetwork
{
	public EyeTVDeviceNetstream(String device_name, String address, int port)
	{
		super(3, device_name, address, port, true);
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();

		if (null != mGenericDevice)
			mGenericDevice.createNetstreamDevice(mAddress, getDeviceName(), mPort);
	}
}
