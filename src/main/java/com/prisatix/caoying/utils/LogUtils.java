/*
 * Sends messages to android.util.Log at error, debug or info level under one fixed tag.
 */
package com.prisatix.caoying.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "caoying";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

}
