package com.britevan.eyetv.portablelib.genericdevice.properties;

/**
 * A scalar device property (signal quality, battery level, ...).
 */
public class GenericDevicePropertyScalar extends GenericDeviceProperty
{
	private final int mValue;

	public GenericDevicePropertyScalar(int propertyId, int value)
	{
		super(propertyId, null);
		mValue = value;
	}

	public int getValue()
	{
		return mValue;
	}
}
