/*
 * String helpers: blank checks, a trimmed non-null form, an e-mail shape check and a coloured
 * span.
 */
package com.prisatix.caoying.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * Text checks and spans used by the screens.
 */
public class TextUtil {
	/**
	 * The local part takes word characters, dots, plus and hyphen; after the @ come one label and
	 * at least one dot-separated label, so text with no dot after the @ fails.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** Null, empty or blank text counts as null. */
	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmail(String text) {
		// Surrounding spaces are trimmed before matching.
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** Null becomes "", anything else is trimmed. */
	public static String getNotNullStr(String text) {
		return text == null ? "" : text.trim();
	}

	/** Colours the characters from start to end (clamped to the text) with the colour resource. */
	public static SpannableString getForegroundColorSpan(Context context,
			String text, int colorRes, int start, int end) {
		SpannableString span = new SpannableString(text);
		// Clamping keeps the span inside the text: start -2 and end 50 on a 10-character text
		// colour characters 0 to 10.
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
				Math.max(0, start), Math.min(end, text.length()),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
