/*
 * Turns emoji markers in the field into pictures on every text change, through the shared
 * addEmojis and the same emojiconSize attribute.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows the emoji markers it holds as their pictures, as EmojiconTextView2Barrage
 * does.
 */
public class EmojiconEditText extends EditText {
	private int emojiconSize;

	public EmojiconEditText(Context context) {
		super(context);
		emojiconSize = (int) getTextSize();
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		emojiconSize = EmojiconTextView2Barrage.readEmojiconSize(context, attrs, (int) getTextSize());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (getText() != null) {
			// Markers that already carry an ImageSpan are skipped, so spans do not stack. A 0
			// size, as while the superclass constructor runs before emojiconSize is set, falls
			// back to the text size.
			EmojiconTextView2Barrage.addEmojis(getContext(), getText(),
					emojiconSize == 0 ? (int) getTextSize() : emojiconSize);
		}
	}
}
