/*
 * Backs a grid of emojicons: each row reuses or inflates emojicon_item and sets its icon from the
 * drawable that EmojiconTextView2Barrage.emojiResId finds for the item's marker.
 */
package com.prisatix.caoying.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.emoji.bean.Emojicon;
import com.prisatix.caoying.view.EmojiconTextView2Barrage;

/**
 * Shows each emojicon as its emoji_… picture; getItem gives the Emojicon.
 */
public class EmojiAdapter extends ArrayAdapter<Emojicon> {

	public EmojiAdapter(Context context, Emojicon[] data) {
		super(context, R.layout.emojicon_item, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.emojicon_icon);
		// getEmoji must give a marker of the "[em]0x…[/em]" form; any other text makes emojiResId
		// return 0.
		icon.setImageResource(EmojiconTextView2Barrage.emojiResId(getContext(), getItem(position).getEmoji()));
		return convertView;
	}
}
