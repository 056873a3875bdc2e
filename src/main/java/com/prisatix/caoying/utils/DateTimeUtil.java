/*
 * Formats a time in milliseconds with a pattern the caller gives, in the default locale.
 */
package com.prisatix.caoying.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
	/** The current time in the given pattern, e.g. "yyyyMMddkkmmss" for file names. */
	public static String getSystemDateTime(String pattern) {
		return getSystemDateTime(pattern, System.currentTimeMillis());
	}

	/** The given time in milliseconds, in the given pattern. */
	public static String getSystemDateTime(String pattern, long time) {
		// A new formatter per call, so no SimpleDateFormat is shared between threads; with "kk"
		// the hour runs 1–24, so midnight prints as 24.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
