/*
 * Keeps one Activity in a static field. setActivity replaces it, and getActivity returns null
 * until it is first set.
 */
package com.prisatix.caoying.utils;

import android.app.Activity;

public class SetActivityUtil {

	private static Activity activity;

	public static void setActivity(Activity activity) {
		SetActivityUtil.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}

}
