package com.valvivel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"};

	public static long getNowTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats a time stamp in seconds (10 digits or less) or milliseconds.
	 */
	public static String getDateFormat(long dt, String pattern) {
		long ms = dt < 100000000000L ? dt * 1000 : dt;
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	/**
	 * Accepts a numeric time stamp or a date text; text that cannot be read is returned unchanged.
	 */
	public static String getDateFormat(String dt, String pattern) {
		if (StringUtil.isEmpty(dt))
			return "";
		String s = dt.trim();
		if (s.matches("\\d+"))
			return getDateFormat(Long.parseLong(s), pattern);
		for (String p : PATTERNS) {
			try {
				SimpleDateFormat in = new SimpleDateFormat(p, Locale.getDefault());
				in.setLenient(false);
				return new SimpleDateFormat(pattern, Locale.getDefault()).format(in.parse(s));
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return dt;
	}
}
