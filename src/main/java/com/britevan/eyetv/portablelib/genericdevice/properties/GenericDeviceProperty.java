package com.britevan.eyetv.portablelib.genericdevice.properties;

/**
 * A device property value as a callback hands it over: its JSON or string value, or null for
 * properties that have none (scalars).
 */
public class GenericDeviceProperty
{
	protected final int mPropertyId;
	protected final String mJsonValue;

	public GenericDeviceProperty(int propertyId, String jsonValue)
	{
		mPropertyId = propertyId;
		mJsonValue = jsonValue;
	}

	public String getJsonValue()
	{
		return mJsonValue;
	}
}
