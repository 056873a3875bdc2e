/*
 * Hosts the emoji panel. The constructor inflates the emojicons layout, wires each tab to its
 * pager page and wires the backspace key to the backspace listener. setAdapter later fills the
 * pager with one grid per emoji set. The static input and backspace helpers edit an EditText in
 * terms of the "[em]…[/em]" markers, so an emoji goes in and comes out as a whole.
 */
package com.prisatix.caoying.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisatix.caoying.R;
import com.prisatix.caoying.emoji.bean.Emojicon;
import com.prisatix.caoying.emoji.bean.Nature;
import com.prisatix.caoying.emoji.bean.People;
import com.prisatix.caoying.view.ViewsPagerAdapter;

/**
 * The emoji panel: a pager of emoji grids (people, nature) with a tab for each and a backspace key.
 */
public class EmojiconsFragment extends LinearLayout {
	private static final String MARKER_END = "[/em]";
	private static final String MARKER_START = "[em]";

	private EmojiconGridFragment.OnEmojiconClickedListener mOnEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;
	private ViewPager pager;

	public EmojiconsFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.emojicons, this, true);
		pager = (ViewPager) findViewById(R.id.emojis_pager);
		final View[] tabs = { findViewById(R.id.emojis_tab_0_people),
				findViewById(R.id.emojis_tab_1_nature) };
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own page: tab 0 opens
			// page 0, tab 1 opens page 1.
			final int page = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		findViewById(R.id.emojis_backspace).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key does nothing until a listener is set.
				if (mOnEmojiconBackspaceClickedListener != null) {
					mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
	}

	public void setmOnEmojiconClickedListener(EmojiconGridFragment.OnEmojiconClickedListener l) {
		mOnEmojiconClickedListener = l;
	}

	public void setmOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener l) {
		mOnEmojiconBackspaceClickedListener = l;
	}

	/** Builds the grids; the click listener must be set first, as the grids keep it. */
	public void setAdapter() {
		// People.DATA becomes page 0 and Nature.DATA page 1, matching the tab order wired in the
		// constructor.
		pager.setAdapter(new ViewsPagerAdapter(new EmojiconGridFragment(getContext(), People.DATA, mOnEmojiconClickedListener),
				new EmojiconGridFragment(getContext(), Nature.DATA, mOnEmojiconClickedListener)));
	}

	/** Puts the emoji's marker in place of the selection. */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		// A negative selection end is treated as 0, and min and max order the ends, so a backward
		// selection is replaced as well.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
				emojicon.getEmoji());
	}

	/** Removes the emoji or character before the cursor. */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int end = editText.getSelectionEnd();
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		String before = text.subSequence(0, end).toString();
		int start = end - 1;
		// A marker that ends right at the cursor is deleted whole. For "hi[em]0x1f436[/em]" with
		// the cursor at 18, the last "[em]" is at 2, so characters 2 to 18 go and "hi" stays;
		// otherwise only the character at end - 1 goes.
		if (before.endsWith(MARKER_END)) {
			int open = before.lastIndexOf(MARKER_START);
			if (open >= 0) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
