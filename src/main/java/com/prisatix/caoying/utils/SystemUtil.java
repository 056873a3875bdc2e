/*
 * Device queries: screen size from display metrics, the app's version name, a pass-through to
 * DateTimeUtil, and a foreground check of the app's process.
 */
package com.prisatix.caoying.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.List;

public class SystemUtil {
	/** The screen's width and height in pixels. */
	public static int[] getWindowWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width at index 0 and height at index 1; ScreenUtil.getSW reads index 0.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found gives empty text rather than an exception.
			return "";
		}
	}

	public static String getSystemDateTime(String pattern, long time) {
		return DateTimeUtil.getSystemDateTime(pattern, time);
	}

	/**
	 * True when the app's tracked activity is alive and the app's process is in the foreground.
	 */
	public static boolean isTopActivity(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		// The check covers the whole process: any foreground activity of the package makes it
		// true, not only the one passed in.
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(activity.getPackageName())) {
					// The first process named exactly after the package decides the result.
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
