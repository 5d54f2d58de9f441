package com.britevan.eyetv;

import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.pglue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The settings of a Netstream 4Sat box as the screens edit them: name, PIN and network (the box's
 * settings JSON, read and written with JSON commands), the LNB system (the JSON of the LNB
 * configuration property) and the transcoding profiles the box offers. updateSettings() asks the
 * box; the answers come back through deviceGotJSONCommand/deviceGotProperty.
 */
public class Netstream4SatSettings
{
	private static final String TAG = "Netstream4SatSettings";

	/** Number of tuner inputs of the box. */
	public static final int NUM_INPUTS = 4;

	public static class IpSettings
	{
		public boolean dhcp = true;
		public String ipAddress = "";
		public String netmask = "";
		public String gateway = "";
		public String dns = "";
		/** Set when an edit changed a value; cleared by the commit. */
		public boolean isDirty = false;

		public IpSettings()
		{
		}

		public IpSettings(IpSettings other)
		{
			dhcp = other.dhcp;
			ipAddress = other.ipAddress;
			netmask = other.netmask;
			gateway = other.gateway;
			dns = other.dns;
			isDirty = other.isDirty;
		}

		JSONObject toJSON() throws JSONException
		{
			return new JSONObject().put("dhcp", dhcp).put("ip", ipAddress).put("netmask", netmask).put("gateway", gateway).put("dns", dns);
		}

		void fromJSON(JSONObject json)
		{
			dhcp = json.optBoolean("dhcp", true);
			ipAddress = json.optString("ip");
			netmask = json.optString("netmask");
			gateway = json.optString("gateway");
			dns = json.optString("dns");
			isDirty = false;
		}
	}

	public static class UnicableInput
	{
		public boolean configured = false;
		/** Index into the band table of the equipment. */
		public int band = 0;
		public int frequencyKHz = 0;

		public String getConfigurationString()
		{
			if (false == configured)
				return EyeTVApp.getAppContext().getString(R.string.unicable_configuration_not_connected);
			return String.format(EyeTVApp.getAppContext().getString(R.string.ns4sat_tuner_lnb_setup_system_unicable_input_configured), band + 1, frequencyKHz / 1000);
		}
	}

	/** Unicable (EN 50494) user band frequencies in kHz, per manufacturer and product. */
	private static final Map<String, Map<String, int[]>> UNICABLE_EQUIPMENT = new LinkedHashMap<String, Map<String, int[]>>();
	static
	{
		Map<String, int[]> generic = new LinkedHashMap<String, int[]>();
		generic.put("4 user bands", new int[] { 1210000, 1420000, 1680000, 2040000 });
		generic.put("8 user bands", new int[] { 1284000, 1400000, 1516000, 1632000, 1748000, 1864000, 1980000, 2096000 });
		UNICABLE_EQUIPMENT.put("EN 50494", generic);
	}

	protected final EyeTVDeviceSATIP mDevice;

	public String mDeviceName = "";
	public String mPin = "";
	public IpSettings mIpSettings = new IpSettings();
	public int mLnbSystem = pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC;
	public int mNumConnectedDiSEqCTuner = 1;
	public String mUnicableManufacturer = "";
	public String mUnicableProduct = "";
	public UnicableInput[] mUnicableInputs = new UnicableInput[NUM_INPUTS];
	public Vector<String> mTranscodingProfiles = new Vector<String>();

	protected boolean mGotNetworkSettings = false;
	protected boolean mGotLnbSettings = false;
	protected boolean mGotTranscodingProfiles = false;

	public Netstream4SatSettings(EyeTVDeviceSATIP device)
	{
		mDevice = device;
		for (int i = 0; i < mUnicableInputs.length; i++)
			mUnicableInputs[i] = new UnicableInput();
	}

	/** Asks the box for its settings; settingsComplete() is false until every answer is in. */
	public void updateSettings()
	{
		mGotNetworkSettings = false;
		mGotLnbSettings = false;
		mGotTranscodingProfiles = !mDevice.hasProperty(pglue.kCEGenericDevicePropertyTranscodingParams);
		mDeviceName = mDevice.getDeviceName();

		try
		{
			mDevice.executeJSONCommand(new JSONObject().put("command", "get").toString());
		}
		catch (JSONException e)
		{
			mGotNetworkSettings = true;
		}
		mDevice.getPropertyAsync(pglue.kCEGenericDevicePropertyLNBConfiguration);
		if (false == mGotTranscodingProfiles)
			mDevice.getPropertyAsync(pglue.kCEGenericDevicePropertyTranscodingParams);
	}

	public boolean settingsComplete()
	{
		return mGotNetworkSettings && mGotLnbSettings && mGotTranscodingProfiles;
	}

	/** The box's answer to a settings command: its settings JSON. */
	public void deviceGotJSONCommand(EyeTVDevice device, String json)
	{
		JSONObject settings = parse(json);
		if (null == settings)
			return;
		JSONObject network = settings.optJSONObject("network");
		if (null != network)
			mIpSettings.fromJSON(network);
		mPin = settings.optString("pin", mPin);
		mGotNetworkSettings = true;
	}

	/** A property value in JSON: the LNB configuration or the transcoding profiles. */
	public void deviceGotProperty(EyeTVDevice device, String json)
	{
		JSONObject value = parse(json);
		if (null == value)
			return;

		if (value.has("system"))
		{
			mLnbSystem = value.optInt("system", pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC);
			mNumConnectedDiSEqCTuner = value.optInt("diseqcInputs", 1);
			JSONObject unicable = value.optJSONObject("unicable");
			JSONArray inputs = (null != unicable) ? unicable.optJSONArray("inputs") : null;
			mUnicableManufacturer = (null != unicable) ? unicable.optString("manufacturer") : "";
			mUnicableProduct = (null != unicable) ? unicable.optString("product") : "";
			for (int i = 0; i < mUnicableInputs.length; i++)
			{
				JSONObject input = (null != inputs) ? inputs.optJSONObject(i) : null;
				mUnicableInputs[i].configured = (null != input) && input.optBoolean("configured");
				mUnicableInputs[i].band = (null != input) ? input.optInt("band") : 0;
				mUnicableInputs[i].frequencyKHz = (null != input) ? input.optInt("frequency") : 0;
			}
			mGotLnbSettings = true;
		}

		if (value.has("profiles"))
		{
			mTranscodingProfiles.clear();
			JSONArray profiles = value.optJSONArray("profiles");
			for (int i = 0; null != profiles && i < profiles.length(); i++)
				mTranscodingProfiles.add(profiles.optString(i));
			mGotTranscodingProfiles = true;
		}
	}

	private static JSONObject parse(String json)
	{
		try
		{
			return new JSONObject(json);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/** Sends PIN and network settings to the box. */
	public void commitNetworkSettings()
	{
		try
		{
			JSONObject settings = new JSONObject().put("pin", mPin);
			// network settings never read from the box are not written back
			if (mGotNetworkSettings)
				settings.put("network", mIpSettings.toJSON());
			mDevice.executeJSONCommand(new JSONObject().put("command", "set").put("settings", settings).toString());
			mIpSettings.isDirty = false;
		}
		catch (JSONException e)
		{
			Log.e(TAG, "commitNetworkSettings: " + e);
		}
	}

	public void commitLNBSettings()
	{
		try
		{
			JSONArray inputs = new JSONArray();
			for (UnicableInput input : mUnicableInputs)
				inputs.put(new JSONObject().put("configured", input.configured).put("band", input.band).put("frequency", input.frequencyKHz));
			JSONObject unicable = new JSONObject().put("manufacturer", mUnicableManufacturer).put("product", mUnicableProduct).put("inputs", inputs);
			JSONObject lnb = new JSONObject().put("system", mLnbSystem).put("diseqcInputs", mNumConnectedDiSEqCTuner).put("unicable", unicable);
			mDevice.setPropertyJsonStringValue(pglue.kCEGenericDevicePropertyLNBConfiguration, lnb.toString());
		}
		catch (JSONException e)
		{
			Log.e(TAG, "commitLNBSettings: " + e);
		}
	}

	public String getDhcpString()
	{
		return mIpSettings.dhcp ? EyeTVApp.getAppContext().getString(R.string.ns4sat_network_settings_dhcp) : mIpSettings.ipAddress;
	}

	public String getLnbSystemString()
	{
		if (pglue.kCEGenericDeviceEquipmentControlTypeQuattro == mLnbSystem)
			return EyeTVApp.getAppContext().getString(R.string.lnbsetup_configuration_quattro);
		if (pglue.kCEGenericDeviceEquipmentControlTypeUnicable == mLnbSystem)
			return EyeTVApp.getAppContext().getString(R.string.lnbsetup_configuration_unicable);
		return EyeTVApp.getAppContext().getString(R.string.lnbsetup_configuration_diseqc);
	}

	/** "1 input", "2 inputs"... for the number of inputs connected to a DiSEqC switch. */
	public String getStringForInput(int numInputs)
	{
		return EyeTVApp.getAppResources().getQuantityString(R.plurals.ns4sat_connected_inputs, numInputs, numInputs);
	}

	/** The reason why the network settings cannot work, or null if they are fine. */
	public String getNetworkConfigurationError()
	{
		if (mIpSettings.dhcp)
			return null;

		long ip = parseIpAddress(mIpSettings.ipAddress);
		long netmask = parseIpAddress(mIpSettings.netmask);
		long gateway = parseIpAddress(mIpSettings.gateway);
		long host = ip & ~netmask & 0xffffffffL;

		if (ip <= 0)
			return EyeTVApp.getAppContext().getString(R.string.networkconfiguration_error_ip_address);
		// a netmask is a run of ones followed by zeros
		if (netmask <= 0 || (((~netmask & 0xffffffffL) + 1) & ~netmask & 0xffffffffL) != 0)
			return EyeTVApp.getAppContext().getString(R.string.networkconfiguration_error_netmask);
		// neither the network's own address nor its broadcast address
		if (host == 0 || host == (~netmask & 0xffffffffL))
			return EyeTVApp.getAppContext().getString(R.string.networkconfiguration_error_ip_address);
		if (mIpSettings.gateway.length() > 0 && (gateway <= 0 || (gateway & netmask) != (ip & netmask) || gateway == ip))
			return EyeTVApp.getAppContext().getString(R.string.networkconfiguration_error_gateway);
		if (mIpSettings.dns.length() > 0 && parseIpAddress(mIpSettings.dns) <= 0)
			return EyeTVApp.getAppContext().getString(R.string.networkconfiguration_error_dns);
		return null;
	}

	/** The IPv4 address as a number, or -1 if the text is none. */
	private static long parseIpAddress(String text)
	{
		String[] parts = (null == text) ? new String[0] : text.trim().split("\\.", -1);
		if (parts.length != 4)
			return -1;
		long value = 0;
		for (String part : parts)
		{
			if (part.length() == 0 || part.length() > 3 || !part.matches("[0-9]+"))
				return -1;
			int n = Integer.parseInt(part);
			if (n > 255)
				return -1;
			value = (value << 8) | n;
		}
		return value;
	}

	public static Vector<String> getUnicableManufacturers()
	{
		return new Vector<String>(UNICABLE_EQUIPMENT.keySet());
	}

	public static Vector<String> getUnicableProducts(String manufacturer)
	{
		Map<String, int[]> products = UNICABLE_EQUIPMENT.get(manufacturer);
		return (null == products) ? new Vector<String>() : new Vector<String>(products.keySet());
	}

	/** The user band frequencies (kHz) of the equipment, or null if it is not known. */
	public static Vector<Integer> getUnicableFrequenciesForManufacturerAndProduct(String manufacturer, String product)
	{
		Map<String, int[]> products = UNICABLE_EQUIPMENT.get(manufacturer);
		int[] bands = (null == products) ? null : products.get(product);
		if (null == bands)
			return null;
		Vector<Integer> result = new Vector<Integer>();
		for (int band : bands)
			result.add(band);
		return result;
	}
}
