/*
 * Decodes a drawable resource in two passes: the first reads only its size, and the second decodes
 * with a power-of-two sample size.
 */
package com.prisatix.caoying.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large pictures scaled down to about the size they are shown at, to spare memory.
 */
public class MemoryExceptionImgUtils {
	public static Bitmap getBitmapResId2File(int w, int h, int resId, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		int sample = 1;
		// Doubles the sample while half the scaled size still covers w by h. For a 2000×1500
		// picture and a 400×300 target it goes to 2, then 4, and stops because 250 < 400, giving
		// 500×375.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// RGB_565 stores two bytes per pixel and drops alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}
}
