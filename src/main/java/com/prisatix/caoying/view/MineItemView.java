/*
 * A row view inflated from XML that shows a title with a left icon and a number. The two TextViews
 * are looked up in onFinishInflate, so setTitle and setNumber work only after inflation has
 * finished.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.utils.ViewHelper;

public class MineItemView extends RelativeLayout {
	private TextView txtName, txtNumber;

	public MineItemView(Context context) {
		super(context);
	}

	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		txtName = ViewHelper.get(this, R.id.txt1);
		txtNumber = ViewHelper.get(this, R.id.txt2);
	}

	/**
	 * id is a drawable resource; its bounds are set to its minimum size because
	 * setCompoundDrawables draws a drawable only within the bounds it already has.
	 */
	public void setTitle(int id, String title) {
		txtName.setText(title);
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		txtName.setCompoundDrawables(drawable, null, null, null);
	}

	public void setNumber(String text) {
		txtNumber.setText(text);
	}
}
