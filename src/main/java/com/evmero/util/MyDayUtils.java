package com.evmero.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDayUtils {
	/**
	 * The date as yyyyMMdd.
	 */
	public static String getStringDateShortNoline(long millis) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
	}

	/**
	 * Date and time as yyyy-MM-dd HH:mm:ss, which sorts like the time itself.
	 */
	public static String getTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
