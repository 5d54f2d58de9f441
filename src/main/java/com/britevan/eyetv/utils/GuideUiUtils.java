package com.britevan.eyetv.utils;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.ui.GuideActivityDetails;
import com.britevan.eyetv.ui.controls.EpgHorizontalScrollView;
import com.britevan.eyetv.ui.controls.EpgVerticalScrollView;

import java.util.Calendar;

/**
 * Layout math and views of the guide grid. The grid shows 24 hours from 05:00 local time (the
 * timeline labels run 05:00 .. 04:00); times are seconds since 1970, sizes are pixels.
 */
public class GuideUiUtils
{
	/** Hour at which a guide day starts. */
	protected static final int EPG_DAY_START_HOUR = 5;

	/** Width of the channel column, the grid starts right of it. */
	public static int CHANNEL_LIST_WIDTH = getDimension(R.dimen.guide_channel_list_width);
	/** Height of one channel row (channel entry and its events). */
	public static int CHANNEL_LIST_ITEM_HEIGHT = getDimension(R.dimen.guide_channel_list_item_height);
	/** Width of 24 hours; one hour is as wide as one timeline label. */
	public static int EPG_HOURS_PIXELS_24 = 24 * getDimension(R.dimen.guide_timeline_hour_width);

	protected static int getDimension(int resId)
	{
		return EyeTVApp.getAppResources().getDimensionPixelSize(resId);
	}

	/**
	 * The start of the guide day that contains <code>time</code>: 05:00 of that day, or of the day
	 * before when <code>time</code> is earlier than 05:00.
	 */
	public static long getAlignedEpgStartTime(long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000L);
		calendar.set(Calendar.HOUR_OF_DAY, EPG_DAY_START_HOUR);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() > time * 1000L)
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.getTimeInMillis() / 1000L;
	}

	/**
	 * Horizontal position in the grid of <code>time</code> moved by <code>offsetMinutes</code>,
	 * counted from the start of its guide day; never below 0.
	 */
	public static int getPixelsFromTime(long time, int offsetMinutes)
	{
		long seconds = time - getAlignedEpgStartTime(time) + offsetMinutes * 60L;
		return getPixelsFromDuration(Math.max(0, seconds), 86400L);
	}

	/**
	 * Top of the events of channel row <code>index</code>.
	 */
	public static int getEpgViewTopPosition(int index)
	{
		return index * CHANNEL_LIST_ITEM_HEIGHT;
	}

	/**
	 * Channel entry of the channel column: number, name and broadcaster icon.
	 * @param showChannelIndex passed on to Channel.getChannelNumberString.
	 */
	public static View getChannelViewForChannel(Resources res, LayoutInflater layoutInflater, Channel channel, EpgVerticalScrollView verticalScrollView,
			boolean showChannelIndex, int thumbnailSizePixels, int layoutResId)
	{
		View view = layoutInflater.inflate(layoutResId, null, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(CHANNEL_LIST_WIDTH, CHANNEL_LIST_ITEM_HEIGHT));

		((TextView) view.findViewById(R.id.channel_number)).setText(channel.getChannelNumberString(showChannelIndex));
		((TextView) view.findViewById(R.id.title)).setText(channel.getName());

		ImageView icon = (ImageView) view.findViewById(R.id.left_image);
		int iconId = channel.getBroadcasterIconId();
		if (icon != null)
		{
			if (iconId > 0)
			{
				icon.setImageDrawable(res.getDrawable(iconId, null));
				icon.getLayoutParams().width = thumbnailSizePixels;
				icon.getLayoutParams().height = thumbnailSizePixels;
				icon.setVisibility(View.VISIBLE);
			}
			else
			{
				icon.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Adds an empty view of the given size to the grid (keeps the grid as large as all rows and
	 * 24 hours).
	 */
	public static void addEmptyEpgView(LayoutInflater layoutInflater, FrameLayout content, int width, int height)
	{
		content.addView(new View(layoutInflater.getContext()), new FrameLayout.LayoutParams(width, height));
	}

	/**
	 * Adds the checkable view of one event, drawn from <code>startTimeSec</code> to
	 * <code>endTimeSec</code> in its category colour. Checking it shows its details.
	 */
	public static void addEpgViewForEpgEvent(EPGEntry epgEntry, Channel channel, int top, long epgStartTimeSec, long epgTotalDuration,
			double startTimeSec, double endTimeSec, LayoutInflater layoutInflater, FrameLayout content, GuideActivityDetails details,
			EpgHorizontalScrollView horizontalScrollView, EpgVerticalScrollView verticalScrollView)
	{
		int left = getPixelsFromDuration(startTimeSec - epgStartTimeSec, epgTotalDuration);
		int right = getPixelsFromDuration(endTimeSec - epgStartTimeSec, epgTotalDuration);

		EpgHorizontalScrollView.EpgViewItem item = new EpgHorizontalScrollView.EpgViewItem(layoutInflater.getContext(), null, 0,
				horizontalScrollView, verticalScrollView);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked },
				new ColorDrawable(layoutInflater.getContext().getColor(R.color.guide_event_checked)));
		background.addState(new int[0], new ColorDrawable(EPGUtils.getCategoryColor(epgEntry.getCategory(), false)));
		item.setBackground(background);
		item.setButtonDrawable(null);
		item.setTextColor(layoutInflater.getContext().getColor(R.color.guide_event_text));
		item.setTextSize(12);
		item.setMaxLines(2);
		item.setPadding(4, 2, 4, 2);
		item.setText(epgEntry.getTitle() + "\n" + EPGUtils.getStartTime(epgEntry, " - ") + EPGUtils.getEndTime(epgEntry));

		item.setTag(new GuideActivityDetails.EpgDetailsEvent(epgEntry, channel));
		item.setOnCheckedChangeListener(details);

		// One pixel gap to the next event and the next row.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(1, right - left - 1), CHANNEL_LIST_ITEM_HEIGHT - 1);
		params.leftMargin = left;
		params.topMargin = top;
		content.addView(item, params);
	}

	protected static int getPixelsFromDuration(double seconds, long totalDuration)
	{
		return (int) (seconds * EPG_HOURS_PIXELS_24 / totalDuration);
	}
}
