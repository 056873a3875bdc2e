/*
 * Casts findViewById results to the caller's view type.
 */
package com.prisatix.caoying.utils;

import android.view.View;

/**
 * Looks up a child view with the type that the caller assigns it to.
 */
public class ViewHelper {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cast is unchecked: a wrong target type fails with ClassCastException at the caller,
		// and a missing id gives null.
		return (T) view.findViewById(id);
	}
}
