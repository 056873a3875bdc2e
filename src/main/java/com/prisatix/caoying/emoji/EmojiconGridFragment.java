/*
 * A LinearLayout that inflates a grid of emoji and passes each tapped emoji to a listener. The
 * three-argument constructor stores the array and listener and builds the grid right away.
 * setmData changes only the field, so a grid already built keeps the array its adapter was given.
 */
package com.prisatix.caoying.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.prisatix.caoying.R;
import com.prisatix.caoying.emoji.bean.Emojicon;
import com.prisatix.caoying.emoji.bean.People;

public class EmojiconGridFragment extends LinearLayout implements
        AdapterView.OnItemClickListener {
    private Emojicon[] mData;
    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    public Context context;
    private LayoutInflater inflater;

    public EmojiconGridFragment(Context context, Emojicon[] data,
            OnEmojiconClickedListener clickListener) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mData = data;
        this.mOnEmojiconClickedListener = clickListener;
        initView();

    }

    /**
     * This only calls the superclass, so initView never runs, no grid is inflated and inflater
     * stays null.
     */
    public EmojiconGridFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Emojicon[] getmData() {
        return mData;
    }

    public void setmData(Emojicon[] mData) {
        this.mData = mData;
    }

    private void initView() {
        View rootView = inflater.inflate(R.layout.emojicon_grid, this, true);
        GridView gridview = (GridView) rootView.findViewById(R.id.Emoji_GridView);
        // A null array falls back to People.DATA.
        if (mData == null) {
            mData = People.DATA;
        }
        gridview.setAdapter(new EmojiAdapter(rootView.getContext(), mData));
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item comes from the adapter at that position and is cast to Emojicon. With no
        // listener set, the tap is ignored.
        if (mOnEmojiconClickedListener != null) {
            mOnEmojiconClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
