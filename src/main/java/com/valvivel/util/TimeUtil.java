package com.valvivel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static long getNowTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * dt is a Unix time stamp in seconds, as MGetHisMsgs sends it.
	 */
	public static String getDateFormat(String dt, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(dt) * 1000));
	}
}
