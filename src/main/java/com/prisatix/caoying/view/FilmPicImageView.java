/*
 * An image view whose height initH or initHFill sets to 9/16 of ScreenUtil.getSW. The two methods
 * are identical. Drawing before either has run throws IllegalArgumentException, so every user must
 * size the view first.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prisatix.caoying.utils.ScreenUtil;

public class FilmPicImageView extends ImageView {
	private boolean isInit = false;

	public FilmPicImageView(Context context) {
		super(context);
	}

	public FilmPicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilmPicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int[] initH() {
		isInit = true;
		int x = ScreenUtil.getSW(getContext());
		// Multiplying before dividing keeps integer precision: 1080 gives 607 (607.5 truncated),
		// and 720 gives 405.
		int y = x * 9 / 16;
		// Only this view's height is set. The returned width is for the caller to apply.
		getLayoutParams().height = y;
		return new int[] { x, y };
	}

	public int[] initHFill() {
		isInit = true;

		int x = ScreenUtil.getSW(getContext());
		int y = x * 9 / 16;
		getLayoutParams().height = y;
		return new int[] { x, y };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The check runs after super.onDraw, so an unsized view has already drawn once when the
		// exception is thrown.
		if (!isInit) {
			throw new IllegalArgumentException(
					"must callback initH() or initHFill()!!!!!");
		}
	}
}
