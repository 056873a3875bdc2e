/*
 * Shows a short or long toast with the given text at once; callers need a thread with a Looper,
 * normally the main thread.
 */
package com.prisatix.caoying.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
