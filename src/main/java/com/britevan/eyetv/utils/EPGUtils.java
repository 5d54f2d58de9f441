package com.britevan.eyetv.utils;

import android.graphics.Color;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.swig.EPGEntry;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * EPG helpers. Times are seconds since 1970 (UTC); texts use the default locale and time zone.
 * Categories are the DVB content genres 0 (none) to 11.
 */
public class EPGUtils
{
	private static final int[] CATEGORY_STRINGS = {
		R.string.epg_category_0, R.string.epg_category_1, R.string.epg_category_2, R.string.epg_category_3,
		R.string.epg_category_4, R.string.epg_category_5, R.string.epg_category_6, R.string.epg_category_7,
		R.string.epg_category_8, R.string.epg_category_9, R.string.epg_category_10, R.string.epg_category_11 };

	private static final int[] CATEGORY_COLORS = {
		R.color.epg_category_color_0, R.color.epg_category_color_1, R.color.epg_category_color_2, R.color.epg_category_color_3,
		R.color.epg_category_color_4, R.color.epg_category_color_5, R.color.epg_category_color_6, R.color.epg_category_color_7,
		R.color.epg_category_color_8, R.color.epg_category_color_9, R.color.epg_category_color_10, R.color.epg_category_color_11 };

	public static long getCurrentTimeSec()
	{
		return System.currentTimeMillis() / 1000;
	}

	public static boolean isCurrentEvent(EPGEntry entry)
	{
		long now = getCurrentTimeSec();
		return null != entry && entry.getStartTimeUTC() <= now && now < entry.getEndTimeUTC();
	}

	/**
	 * The event running at the given time, or null.
	 */
	public static EPGEntry getCurrentEvent(long timeSec, Vector<EPGEntry> entries)
	{
		if (null != entries)
		{
			for (EPGEntry entry : entries)
			{
				if (null != entry && entry.getStartTimeUTC() <= timeSec && timeSec < entry.getEndTimeUTC())
				{
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * The first event starting at or after the end of the given one (after now when it is null).
	 */
	public static EPGEntry getNextEvent(Vector<EPGEntry> entries, EPGEntry current)
	{
		long from = (null != current) ? current.getEndTimeUTC() : getCurrentTimeSec() + 1;
		EPGEntry next = null;
		if (null != entries)
		{
			for (EPGEntry entry : entries)
			{
				if (null != entry && entry != current && entry.getStartTimeUTC() >= from
						&& (null == next || entry.getStartTimeUTC() < next.getStartTimeUTC()))
				{
					next = entry;
				}
			}
		}
		return next;
	}

	/**
	 * "20:15 Title" for the channel list, "" without an event.
	 */
	public static String getChannelListEPGText(EPGEntry entry)
	{
		if (null == entry)
		{
			return "";
		}
		return getTime(entry.getStartTimeUTC()) + " " + entry.getTitle();
	}

	public static String getStartTime(EPGEntry entry, String suffix)
	{
		return getTime(entry.getStartTimeUTC()) + suffix;
	}

	public static String getEndTime(EPGEntry entry)
	{
		return getTime(entry.getEndTimeUTC());
	}

	public static String getTime(double timeSec)
	{
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date((long)(timeSec * 1000)));
	}

	/**
	 * @param style a java.text.DateFormat style (FULL 0, LONG 1, MEDIUM 2, SHORT 3).
	 */
	public static String getDateString(double timeSec, int style)
	{
		return DateFormat.getDateInstance(style).format(new Date((long)(timeSec * 1000)));
	}

	public static boolean isPM(EPGEntry entry)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(entry.getStartTimeUTC() * 1000);
		return Calendar.PM == calendar.get(Calendar.AM_PM);
	}

	/**
	 * Compares the event with the day of the given date: negative before that day, 0 on it,
	 * positive after it. With includeRunning an event still running when the day begins counts
	 * for that day.
	 */
	public static int compareEventDate(EPGEntry entry, Date date, boolean includeRunning)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long dayStart = day.getTimeInMillis() / 1000;
		day.add(Calendar.DAY_OF_MONTH, 1);
		long dayEnd = day.getTimeInMillis() / 1000;

		if (entry.getStartTimeUTC() >= dayEnd)
		{
			return 1;
		}
		if (entry.getStartTimeUTC() >= dayStart || (includeRunning && entry.getEndTimeUTC() > dayStart))
		{
			return 0;
		}
		return -1;
	}

	private static int categoryIndex(int category)
	{
		return (category >= 0 && category < CATEGORY_STRINGS.length) ? category : 0;
	}

	public static int getCategoryStringResource(int category)
	{
		return CATEGORY_STRINGS[categoryIndex(category)];
	}

	public static int getCategoryColorResource(int category)
	{
		return CATEGORY_COLORS[categoryIndex(category)];
	}

	/**
	 * @param dimmed true for the colour at half opacity.
	 */
	public static int getCategoryColor(int category, boolean dimmed)
	{
		int color = EyeTVApp.getAppResources().getColor(getCategoryColorResource(category), null);
		return dimmed ? Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color)) : color;
	}

	public static String getEpgRatingDebugString(EPGEntry entry)
	{
		if (null == entry)
		{
			return "";
		}
		return String.format(" [category %d, %d linkages]", entry.getCategory(),
				(null == entry.getLinkageList()) ? 0 : entry.getLinkageList().size());
	}
}
