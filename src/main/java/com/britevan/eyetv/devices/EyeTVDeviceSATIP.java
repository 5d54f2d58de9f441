/*
 * Wraps a SAT>IP network tuner described by discovery metadata, with a settings object and a small
 * HTTP file store on the device. initializeGenericDevice creates the native SATIP device together
 * with a Netstream4SatSettings instance, whose device name setDeviceName and getDeviceName keep in
 * step. commitSettings forwards to that object. storeJSONFileToServer and requestFileFromServer
 * PUT and GET JSON at the device's /storage endpoint. The static helpers let callers test or cast
 * any EyeTVDevice against one fixed manufacturer string.
 */
package com.britevan.eyetv.devices;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.TextUtils;

import org.apache.http.Header;

public class EyeTVDeviceSATIP extends EyeTVDeviceNetwork
{
	protected String mManufacturer = "";
	protected String mModel = "";
	protected String mUDN = "";
	protected String mSerialNumber = "";
	protected String mCaps = "";
	protected Netstream4SatSettings mNetstream4SatSettings = null;
	
	public EyeTVDeviceSATIP(String device_name, String address, int port, String manufacturer, String model, String udn, String serialNumber, String caps)
	{
		super(5, device_name, address, port, false);

		mManufacturer = TextUtils.NoNullString(manufacturer);
		mModel = TextUtils.NoNullString(model);
		mUDN = TextUtils.NoNullString(udn);
		mSerialNumber = TextUtils.NoNullString(serialNumber);
		mCaps = TextUtils.NoNullString(caps);
	}

	@Override
	protected void initializeGenericDevice()
	{
		super.initializeGenericDevice();

        if (null != mGenericDevice)
        {
        	// The settings object exists only when mGenericDevice was non-null; until then
        	// getNetstream4SatSettings returns null and commitSettings does nothing.
        	mNetstream4SatSettings = new Netstream4SatSettings(this);
        	mGenericDevice.createSATIPDevice(mAddress, getDeviceName(), mPort, mManufacturer, mModel, mUDN, mSerialNumber, mCaps);
        	mNetstream4SatSettings.mDeviceName = getDeviceName();
        }
	}
	
	public String getManufacturer()
	{
		return mManufacturer;
	}
	
	public String getModel()
	{
		return mModel;
	}
	
	public Netstream4SatSettings getNetstream4SatSettings()
	{
		return mNetstream4SatSettings;
	}
	
	public static enum SatSettings
	{
		NetworkSettings,
		LnbSettings,
		TranscoderSettings
	}

	/**
	 * TranscoderSettings is accepted but commits nothing.
	 */
	public void commitSettings(SatSettings satsettings)
	{
		if (null != mNetstream4SatSettings)
		{
			switch(satsettings)
			{
				case NetworkSettings:
					mNetstream4SatSettings.commitNetworkSettings();
				break;

				case LnbSettings:
					mNetstream4SatSettings.commitLNBSettings();
				break;

				case TranscoderSettings:
				break;
			}
		}
	}
	
	public interface FileReceivedListener
	{
		public abstract void onFileReceived(String json, boolean isValid);
	};
	
	public void storeJSONFileToServer(String filename, String json)
	{
		String strURL = "http://" + mAddress + "/storage?file=" + filename;
		
		// The PUT runs asynchronously and its errors reach an empty handler, so callers get no
		// confirmation of the store.
		NetworkUtils.AsyncHttpPut asyncHttpPut = new NetworkUtils.AsyncHttpPut(json, new NetworkUtils.AsyncHttpPut.HttpPutTaskListener()
		{			
			@Override
			public void OnError(String Response)
			{
			}
		});

		asyncHttpPut.execute(strURL, "application/json");
	}
	
	public void requestFileFromServer(final String filename, final FileReceivedListener fileReceivedListener)
	{
		String strURL = "http://" + mAddress + "/storage?file=" + filename;
		// Both outcomes reach the listener: the body with isValid true on a response, or the error
		// text with isValid false. A null listener simply drops the result.
		NetworkUtils.AsyncHttpGet asyncHttpGet = new NetworkUtils.AsyncHttpGet(new NetworkUtils.AsyncHttpGet.HttpGetTaskListener()
		{			
			@Override
			public void OnResponse(String Response, Header[] headers)
			{
				if (fileReceivedListener!=null)
					fileReceivedListener.onFileReceived(Response, true);
			}

			@Override
			public void OnError(String Response, Header[] headers)
			{
				if (fileReceivedListener!=null)
					fileReceivedListener.onFileReceived(Response, false);
			}
		});
		
		asyncHttpGet.execute(strURL);
	}
	
	public static String getManufacturer(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceSATIP)
			return ((EyeTVDeviceSATIP) device).getManufacturer();

		return "";
	}

	public static String getModel(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceSATIP)
			return ((EyeTVDeviceSATIP) device).getModel();

		return "";
	}
	
	public static boolean isBritevanNetstream4Sat(EyeTVDevice device)
	{
		if (null != device && device instanceof EyeTVDeviceSATIP)
		{
			EyeTVDeviceSATIP satip = (EyeTVDeviceSATIP) device;
			String manufacturer = satip.getManufacturer();
			String model = satip.getModel();
			// Only the manufacturer string decides; the model is read but checked just for null.
			return manufacturer != null && model != null && manufacturer.equals("Britevan Systems GmbH");
		}
		return false;
	}

	public static EyeTVDeviceSATIP castToEyeTVDeviceSATIP(EyeTVDevice device)
	{
		// Returns null for a SATIP device from any other manufacturer, not only for other device
		// types.
		if (null != device && true == isBritevanNetstream4Sat(device))
			return (EyeTVDeviceSATIP) device;
		return null;
	}

	public boolean deviceNameWriteable()
	{
    	return isPropertyFlagSet(pglue.kCEGenericDevicePropertyDeviceName, pglue.kCEGenericDevicePropertyFlags_Writable);
	}

	@Override
	public void setDeviceName(String name)
	{
		super.setDeviceName(name);
		
		// The local name is always updated through super, but the device property and the settings
		// copy change only when the device reports the name property as writable.
		if (true == deviceNameWriteable())
		{
			setPropertyStringValue(pglue.kCEGenericDevicePropertyDeviceName, name);
			mNetstream4SatSettings.mDeviceName = name;
		}
	}
	
	@Override
	public String getDeviceName()
	{
		// Prefers the name cached from the device. An empty value falls back to the locally held
		// name, and a non-empty one is also copied into the settings object.
		String name = getCachedPropertyString(pglue.kCEGenericDevicePropertyDeviceName);
		if (name.isEmpty())
			return mDeviceName;
		
		mNetstream4SatSettings.mDeviceName = name;
		return name;
	}
}
