/*
 * Stand-in for the SWIG proxy StoredChannelSWI of the native portable library (not available): a
 * scanned service (where it is on the air and what it carries) plus its cached screenshot. Proxies
 * made from the same pointer share the same channel.
 */
package com.britevan.eyetv.portablelib.swig;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

/**
 * Keeps a channel's fields in a Data record stored in the Handles table, so every proxy built from
 * one pointer reads and writes the same record, while an unknown pointer gets a fresh empty record
 * that is not stored. DeserializeFromJSON registers a new record from either the form
 * SerializeToJSON writes (recognised by its "sid" key) or the library's form (frequency in kHz,
 * times 1000), and returns null on any parse error. The screenshot is never serialised, and its
 * methods lock the proxy, not the shared record.
 */
public class StoredChannelSWI
{
	static final class Data
	{
		String name = "";
		String provider = "";
		int numberMajor;
		int numberMinor;
		int index;
		int sid;
		int tsid;
		int onid;
		long frequency;
		int tunerType;
		boolean radio;
		String[] audio = new String[0];
		String[] subtitles = new String[0];
		int screenshotWidth;
		int screenshotHeight;
		int[] screenshot;
	}

	private final long swigCPtr;
	final Data mData;

	public StoredChannelSWI(long cPtr, boolean cMemoryOwn)
	{
		swigCPtr = cPtr;
		Object obj = Handles.get(cPtr);
		mData = (obj instanceof Data) ? (Data) obj : new Data();
	}

	static StoredChannelSWI create(Data data)
	{
		return new StoredChannelSWI(Handles.put(data), true);
	}

	public static long getCPtr(StoredChannelSWI obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public static StoredChannelSWI DeserializeFromJSON(String json)
	{
		try
		{
			JSONObject o = new JSONObject(json);
			if (!o.has("sid"))
				return create(libraryForm(o));
			Data d = new Data();
			d.name = o.getString("name");
			d.provider = o.optString("provider", "");
			d.numberMajor = o.optInt("major");
			d.numberMinor = o.optInt("minor");
			d.index = o.optInt("index");
			d.sid = o.getInt("sid");
			d.tsid = o.getInt("tsid");
			d.onid = o.getInt("onid");
			d.frequency = o.getLong("frequency");
			d.tunerType = o.getInt("tuner-type");
			d.radio = o.optBoolean("radio");
			d.audio = Air.strings(o.optJSONArray("audio"));
			d.subtitles = Air.strings(o.optJSONArray("subtitles"));
			return create(d);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The library's own form of a channel, as the code writes one out (the production tune channel). */
	private static Data libraryForm(JSONObject o) throws JSONException
	{
		JSONObject tune = o.getJSONObject("tune_params");
		Data d = new Data();
		d.name = o.getString("name");
		d.provider = o.optString("provname", "");
		d.numberMajor = o.optInt("channel_number");
		d.numberMinor = o.optInt("channel_number_minor");
		d.index = o.optInt("channel_index");
		d.sid = o.getInt("service_id");
		d.tsid = o.getInt("transponder_id");
		d.onid = o.getInt("original_netw_id");
		d.frequency = tune.getLong("FrequencyKhz") * 1000;
		d.tunerType = tune.getInt("Type");
		d.radio = o.optInt("service_type") == 2;
		return d;
	}

	public String SerializeToJSON()
	{
		try
		{
			JSONObject o = new JSONObject();
			o.put("name", mData.name);
			o.put("provider", mData.provider);
			o.put("major", mData.numberMajor);
			o.put("minor", mData.numberMinor);
			o.put("index", mData.index);
			o.put("sid", mData.sid);
			o.put("tsid", mData.tsid);
			o.put("onid", mData.onid);
			o.put("frequency", mData.frequency);
			o.put("tuner-type", mData.tunerType);
			o.put("radio", mData.radio);
			o.put("audio", new JSONArray(java.util.Arrays.asList(mData.audio)));
			o.put("subtitles", new JSONArray(java.util.Arrays.asList(mData.subtitles)));
			return o.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String GetChannelName()
	{
		return mData.name;
	}

	public String GetProviderName()
	{
		return mData.provider;
	}

	public int GetBroadcasterID()
	{
		return mData.onid;
	}

	public int GetChannelNumberMajor()
	{
		return mData.numberMajor;
	}

	public int GetChannelNumberMinor()
	{
		return mData.numberMinor;
	}

	public int GetChannelIndex()
	{
		return mData.index;
	}

	public void SetChannelIndex(int index)
	{
		mData.index = index;
	}

	public int GetServiceID()
	{
		return mData.sid;
	}

	public int GetTransponderID()
	{
		return mData.tsid;
	}

	public int GetOriginalNetworkID()
	{
		return mData.onid;
	}

	public BigInteger GetChannelUniqueID()
	{
		return BigInteger.valueOf(((long) mData.onid << 32) | ((long) mData.tsid << 16) | mData.sid);
	}

	public boolean isRadioChannel()
	{
		return mData.radio;
	}

	public synchronized void cleanScreenShot()
	{
		mData.screenshot = null;
		mData.screenshotWidth = 0;
		mData.screenshotHeight = 0;
	}

	public synchronized int getScreenshotSize()
	{
		if (mData.screenshot == null)
			return 0;
		return (mData.screenshotWidth << 16) | mData.screenshotHeight;
	}

	public synchronized boolean updateScreenshotBitmap(Bitmap bitmap)
	{
		if (mData.screenshot == null || bitmap == null || bitmap.getWidth() != mData.screenshotWidth || bitmap.getHeight() != mData.screenshotHeight)
			return false;
		bitmap.setPixels(mData.screenshot, 0, mData.screenshotWidth, 0, 0, mData.screenshotWidth, mData.screenshotHeight);
		return true;
	}

	synchronized void storeScreenshot(int width, int height, int[] pixels)
	{
		mData.screenshotWidth = width;
		mData.screenshotHeight = height;
		mData.screenshot = pixels;
	}
}
