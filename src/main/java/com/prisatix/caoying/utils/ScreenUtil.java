/*
 * Gives the screen width from SystemUtil and converts dip values to pixels.
 */
package com.prisatix.caoying.utils;

import android.content.Context;

public class ScreenUtil {
	/** The screen's width in pixels. */
	public static int getSW(Context context) {
		return SystemUtil.getWindowWidthHeight(context)[0];
	}

	public static int dip2Px(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5, which is
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
