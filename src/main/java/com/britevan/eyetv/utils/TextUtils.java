package com.britevan.eyetv.utils;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Locale;

public class TextUtils
{
	/** DVB text control codes (EN 300 468 annex A): emphasis on/off and line break. */
	private static final char DVB_EMPHASIS_ON = '\u0086';
	private static final char DVB_EMPHASIS_OFF = '\u0087';
	private static final char DVB_CR_LF = '\u008A';

	public static String NoNullString(String text)
	{
		return (null == text) ? "" : text;
	}

	public static boolean isEmptyString(String text)
	{
		return (null == text) || text.trim().isEmpty();
	}

	/**
	 * First letter in upper case, the rest unchanged.
	 */
	public static String capitalizeString(String text)
	{
		if (isEmptyString(text))
		{
			return NoNullString(text);
		}
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	/**
	 * EPG text for display: DVB line breaks become new lines, emphasised parts are bold and the
	 * other control codes are dropped.
	 */
	public static CharSequence getFormattedEpgString(String text)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (null == text)
		{
			return builder;
		}
		int emphasisStart = -1;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (DVB_CR_LF == c)
			{
				builder.append('\n');
			}
			else if (DVB_EMPHASIS_ON == c)
			{
				emphasisStart = builder.length();
			}
			else if (DVB_EMPHASIS_OFF == c)
			{
				if (emphasisStart >= 0 && emphasisStart < builder.length())
				{
					builder.setSpan(new StyleSpan(Typeface.BOLD), emphasisStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				emphasisStart = -1;
			}
			else if (c >= '\u0080' && c <= '\u009F')
			{
				// other control codes
			}
			else
			{
				builder.append(c);
			}
		}
		return builder;
	}

	/**
	 * A duration as "1:05 h" or, below an hour, "45 min".
	 */
	public static String getFormattedStringFromSeconds(int seconds)
	{
		int minutes = Math.max(0, seconds) / 60;
		if (minutes >= 60)
		{
			return String.format(Locale.getDefault(), "%d:%02d h", minutes / 60, minutes % 60);
		}
		return String.format(Locale.getDefault(), "%d min", minutes);
	}

	/**
	 * The fragment's class name without its package (used as fragment tag).
	 */
	public static String getPureClassName(Fragment fragment)
	{
		return fragment.getClass().getSimpleName();
	}
}
