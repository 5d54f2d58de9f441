/*
 * Stand-in for the module object of the native portable library (not available), the object that
 * Config.getPortableLib() returns: the EPG store (read from the air, see Air), the native channel
 * list file, broadcaster logo names and the app's minimise/restore state.
 */
package com.britevan.eyetv.portablelib.swig;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CEPortableLib
{
	private static final String TAG = "CEPortableLib";

	private static volatile boolean sMinimized = false;
	private static final java.util.concurrent.atomic.AtomicInteger sBrokenPackets = new java.util.concurrent.atomic.AtomicInteger();

	public CEPortableLib()
	{
	}

	static boolean isMinimized()
	{
		return sMinimized;
	}

	public void onApplicationMinimized()
	{
		sMinimized = true;
	}

	public void onApplicationRestored()
	{
		sMinimized = false;
	}

	/** The packets that arrived broken on every tuner so far (the air says how many per second). */
	public int getGlobalBrokenPacketCount()
	{
		return sBrokenPackets.get();
	}

	static void addBrokenPackets(int count)
	{
		sBrokenPackets.addAndGet(count);
	}

	/**
	 * The events of the channel's service that overlap [start, end] (end -1 = open); without showAll
	 * only events that have not ended yet. Returns owned EPGEntry pointers.
	 */
	public LongVector getEPGForChannel(StoredChannelSWI channel, boolean showAll, long start, long end)
	{
		LongVector result = new LongVector();
		for (EPGEntry.Data data : events(Air.defaultFolders(), channel, showAll, start, end))
			result.add(Handles.put(data));
		return result;
	}

	public int getEpgNumEntriesForChannel(StoredChannelSWI channel, boolean showAll, long start, long end)
	{
		return events(Air.defaultFolders(), channel, showAll, start, end).size();
	}

	static List<EPGEntry.Data> events(List<String> folders, StoredChannelSWI channel, boolean showAll, long start, long end)
	{
		List<EPGEntry.Data> result = new ArrayList<EPGEntry.Data>();
		if (channel == null)
			return result;
		List<Integer> types = new ArrayList<Integer>();
		types.add(channel.mData.tunerType);
		Air.Service service = Air.find(folders, types, channel.mData, 1000000);
		if (service == null)
			return result;
		long now = System.currentTimeMillis() / 1000;
		long day = Air.todayUtc();
		// the daily schedule, from yesterday to a week ahead, as the broadcast's EIT schedule carries it
		for (long d = day - 86400; d <= day + 7 * 86400; d += 86400)
		{
			for (Air.Event e : service.events)
			{
				EPGEntry.Data data = new EPGEntry.Data();
				data.start = d + e.start;
				data.end = data.start + e.duration;
				if (data.end <= start || (end >= 0 && data.start >= end))
					continue;
				if (!showAll && data.end <= now)
					continue;
				data.title = e.title;
				data.shortDescription = e.shortText;
				data.longDescription = e.longText;
				data.category = e.category;
				result.add(data);
			}
		}
		java.util.Collections.sort(result, (a, b) -> Long.compare(a.start, b.start));
		return result;
	}

	/** The logo base name of a broadcaster: its name, lower case (resolved by the app as channellogos_<name>). */
	public String getBroadcasterIDIcon(String name, String provider, int broadcasterId, String countryCode)
	{
		if (name == null)
			return "";
		return name.trim().toLowerCase();
	}

	public void storeChannelListToJson(StoredChannelList list, String filePath)
	{
		try
		{
			JSONArray lists = new JSONArray();
			for (int i = 0; i < list.getChannels().size(); i++)
			{
				JSONObject o = new JSONObject();
				o.put("caption", i < list.getCaption().size() ? list.getCaption().get(i) : "");
				o.put("orbital-position", i < list.getOrbitalPosition().size() ? list.getOrbitalPosition().get(i) : 0);
				o.put("scan-index", i < list.getScanIndex().size() ? list.getScanIndex().get(i) : 0);
				JSONArray channels = new JSONArray();
				LongVector ptrs = list.getChannels().get(i);
				for (int j = 0; j < ptrs.size(); j++)
					channels.put(new StoredChannelSWI(ptrs.get(j), false).SerializeToJSON());
				o.put("channels", channels);
				lists.put(o);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			out.write(lists.toString().getBytes("UTF-8"));
			out.close();
		}
		catch (Exception e)
		{
			Log.e(TAG, "storeChannelListToJson failed: " + e);
		}
	}

	public StoredChannelList loadChannelListFromJson(String filePath)
	{
		try
		{
			JSONArray lists = new JSONArray(new String(Files.readAllBytes(new File(filePath).toPath()), "UTF-8"));
			StoredChannelList result = new StoredChannelList();
			for (int i = 0; i < lists.length(); i++)
			{
				JSONObject o = lists.getJSONObject(i);
				result.getCaption().add(o.optString("caption", ""));
				result.getOrbitalPosition().add(o.optInt("orbital-position"));
				result.getScanIndex().add(o.optInt("scan-index"));
				LongVector ptrs = new LongVector();
				JSONArray channels = o.optJSONArray("channels");
				for (int j = 0; channels != null && j < channels.length(); j++)
				{
					StoredChannelSWI channel = StoredChannelSWI.DeserializeFromJSON(channels.getString(j));
					if (channel != null)
						ptrs.add(StoredChannelSWI.getCPtr(channel));
				}
				result.getChannels().add(ptrs);
			}
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void amStartStopService(StartStopService service)
	{
		Log.i(TAG, "audience measurement: " + service);
	}

	public void resetBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
			bitmap.eraseColor(Color.BLACK);
	}
}
