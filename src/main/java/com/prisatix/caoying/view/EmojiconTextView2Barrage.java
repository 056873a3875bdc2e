/*
 * Replaces emoji markers with pictures. setText copies incoming text into a
 * SpannableStringBuilder, and addEmojis lays a square ImageSpan over each "[em]0x…[/em]" marker
 * whose emoji_ drawable exists. readEmojiconSize and addEmojis are shared with EmojiconEditText,
 * so both widgets size and draw markers alike.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisatix.caoying.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows each "[em]0x…[/em]" marker (see Emojicon) as its emoji_… picture, sized by
 * the emojiconSize attribute (the text size when it is not given). Spans the caller set stay.
 */
public class EmojiconTextView2Barrage extends TextView {
	/**
	 * Only lower-case hex digits and underscores match, so a marker with capitals stays as text.
	 */
	private static final Pattern MARKER = Pattern.compile("\\[em\\]0x([0-9a-f_]+)\\[/em\\]");
	private int emojiconSize;

	public EmojiconTextView2Barrage(Context context) {
		super(context);
		emojiconSize = (int) getTextSize();
	}

	public EmojiconTextView2Barrage(Context context, AttributeSet attrs) {
		super(context, attrs);
		emojiconSize = readEmojiconSize(context, attrs, (int) getTextSize());
	}

	/**
	 * Falls back to defaultSize when the attribute is absent; the TypedArray is recycled once the
	 * size is read.
	 */
	static int readEmojiconSize(Context context, AttributeSet attrs, int defaultSize) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
		int size = a.getDimensionPixelSize(R.styleable.Emojicon_emojiconSize, defaultSize);
		a.recycle();
		return size;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// A 0 size, as when the superclass constructor sets text before emojiconSize is
			// assigned, falls back to the text size.
			addEmojis(getContext(), builder, emojiconSize == 0 ? (int) getTextSize() : emojiconSize);
			text = builder;
		}
		super.setText(text, type);
	}

	/** The emoji_… drawable of a marker such as "[em]0x1f436[/em]", or 0 when there is none. */
	public static int emojiResId(Context context, String marker) {
		Matcher m = MARKER.matcher(marker);
		// The captured code names the drawable, so "[em]0x1f436[/em]" looks up emoji_1f436;
		// getIdentifier returns 0 when no such drawable exists.
		return m.matches() ? context.getResources().getIdentifier("emoji_" + m.group(1),
				"drawable", context.getPackageName()) : 0;
	}

	/** Puts an emoji picture over every marker in the text that has none yet. */
	static void addEmojis(Context context, Spannable text, int size) {
		Matcher m = MARKER.matcher(text);
		while (m.find()) {
			// Markers already covered by an ImageSpan are kept, so running this again over the
			// same text adds nothing.
			if (text.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) {
				continue;
			}
			int resId = emojiResId(context, m.group());
			if (resId == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, size, size);
			// setSpan leaves the characters unchanged, so the matcher's positions stay valid as
			// the loop continues.
			text.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
