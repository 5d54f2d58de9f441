/*
 * Part of the stand-in for the native portable library (not available): "the air". The tuner reads
 * the transponder files (plain JSON, named T_/S_/I_/m_<Hz> or M_<Hz>.pcap) of the Transponder
 * folders as the broadcast signal. Event starts are seconds after 00:00 UTC of the day; an event
 * may carry a parental rating (minimum age); a transponder may lose some packets each second.
 */
package com.britevan.eyetv.portablelib.swig;

import android.os.Environment;

import com.britevan.eyetv.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

final class Air
{
	static final class Event
	{
		long start;
		long duration;
		String title;
		String shortText;
		String longText;
		int category;
		int rating; // minimum age, 0 = none
	}

	static final class Service
	{
		Transponder transponder;
		int sid;
		String name;
		String provider;
		int number;
		boolean radio;
		boolean hd;
		String[] audio;
		String[] subtitles;
		List<Event> events = new ArrayList<Event>();
	}

	static final class Transponder
	{
		long frequency;
		int tunerType;
		int tsid;
		int onid;
		int brokenPackets; // packets that arrive broken each second while tuned
		int orbitalPosition; // a satellite transponder's position in tenths of a degree east (e.g. 192)
		List<Service> services = new ArrayList<Service>();
	}

	private static final String[] PREFIXES = { "T_", "S_", "M_", "I_", "m_" };
	private static final tCEGEnericDeviceTunerType[] TYPES = {
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeATSC,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT,
		tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeCMMB };

	/** Folders of the file devices that exist (one entry per device). */
	private static final List<String> sDeviceFolders = new ArrayList<String>();

	static synchronized void addFolder(String folder)
	{
		sDeviceFolders.add(folder);
	}

	/** A released file device's folder is no longer on the air. */
	static synchronized void removeFolder(String folder)
	{
		sDeviceFolders.remove(folder);
	}

	/** The default folders every device kind listens to, and the folders of the file devices. */
	static synchronized List<String> defaultFolders()
	{
		LinkedHashSet<String> folders = new LinkedHashSet<String>(sDeviceFolders);
		String appPath = Config.getAppPath();
		if (appPath != null && appPath.length() > 0)
			folders.add(appPath + File.separator + "Transponder");
		File external = Environment.getExternalStorageDirectory();
		if (external != null)
			folders.add(external.getAbsolutePath() + File.separator + "Transponder");
		return new ArrayList<String>(folders);
	}

	/** Reads the transponders of the given tuner types (none given = all) found in the folders. */
	static List<Transponder> read(List<String> folders, List<Integer> tunerTypes)
	{
		List<Transponder> result = new ArrayList<Transponder>();
		for (String folder : folders)
		{
			String[] names = new File(folder).list();
			if (names == null)
				continue;
			Arrays.sort(names);
			for (String name : names)
			{
				int tunerType = -1;
				for (int i = 0; i < PREFIXES.length; i++)
				{
					if (name.startsWith(PREFIXES[i]))
						tunerType = TYPES[i].swigValue();
				}
				if (tunerType < 0 || (tunerTypes != null && !tunerTypes.isEmpty() && !tunerTypes.contains(tunerType)))
					continue;
				long frequency;
				try
				{
					frequency = Long.parseLong(name.substring(2).replace(".pcap", ""));
				}
				catch (NumberFormatException e)
				{
					continue;
				}
				if (frequency <= 1000000)
					continue;
				Transponder tp = parse(new File(folder, name), frequency, tunerType);
				if (tp != null)
					result.add(tp);
			}
		}
		Collections.sort(result, (a, b) -> Long.compare(a.frequency, b.frequency));
		return result;
	}

	private static Transponder parse(File file, long frequency, int tunerType)
	{
		try
		{
			JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			Transponder tp = new Transponder();
			tp.frequency = frequency;
			tp.tunerType = tunerType;
			tp.tsid = json.optInt("tsid");
			tp.onid = json.optInt("onid");
			tp.brokenPackets = json.optInt("brokenPackets");
			tp.orbitalPosition = json.optInt("orbitalPosition");
			JSONArray services = json.optJSONArray("services");
			for (int i = 0; services != null && i < services.length(); i++)
			{
				JSONObject s = services.getJSONObject(i);
				Service service = new Service();
				service.transponder = tp;
				service.sid = s.optInt("sid");
				service.name = s.optString("name", "");
				service.provider = s.optString("provider", "");
				service.number = s.optInt("number", 0);
				service.radio = s.optBoolean("radio", false);
				service.hd = s.optBoolean("hd", false);
				service.audio = strings(s.optJSONArray("audio"));
				service.subtitles = strings(s.optJSONArray("subtitles"));
				JSONArray events = s.optJSONArray("events");
				for (int j = 0; events != null && j < events.length(); j++)
				{
					JSONObject e = events.getJSONObject(j);
					Event event = new Event();
					event.start = e.optLong("start");
					event.duration = e.optLong("duration");
					event.title = e.optString("title", "");
					event.shortText = e.optString("short", "");
					event.longText = e.optString("long", "");
					event.category = e.optInt("category", pglue.kEpgStoreEntryColor_Default);
					event.rating = e.optInt("rating", 0);
					service.events.add(event);
				}
				tp.services.add(service);
			}
			return tp;
		}
		catch (Exception e)
		{
			// a file that is not a transponder file is no signal
			return null;
		}
	}

	/** The strings of a JSON array (none for no array); a language missing in a track list is "und". */
	static String[] strings(JSONArray array)
	{
		if (array == null)
			return new String[0];
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++)
			result[i] = array.optString(i, "und");
		return result;
	}

	/** The service a stored channel names, if a file of these folders carries it near its frequency. */
	static Service find(List<String> folders, List<Integer> tunerTypes, StoredChannelSWI.Data channel, long pullInHz)
	{
		for (Transponder tp : read(folders, tunerTypes))
		{
			if (tp.tunerType != channel.tunerType || Math.abs(tp.frequency - channel.frequency) > pullInHz)
				continue;
			if (tp.tsid != channel.tsid || tp.onid != channel.onid)
				continue;
			for (Service service : tp.services)
			{
				if (service.sid == channel.sid)
					return service;
			}
		}
		return null;
	}

	/** Seconds (UTC) of 00:00 UTC of the current day. */
	static long todayUtc()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() / 1000;
	}

	/** The service's schedule repeats daily: the event running at the given UTC second, or null. */
	static Event eventAt(Service service, long utcSec)
	{
		long day = todayUtc();
		for (long d = day - 86400; d <= day + 86400; d += 86400)
		{
			for (Event e : service.events)
			{
				if (d + e.start <= utcSec && utcSec < d + e.start + e.duration)
					return e;
			}
		}
		return null;
	}
}
