/*
 * A frame that wraps a FilmPicImageView and sizes itself to match it. initH and initHFill call the
 * image view's method of the same name, which sets the view's height and returns width and height.
 * Those two values are then copied onto this frame's layout params, so layout params must exist
 * before either call.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisatix.caoying.R;
import com.prisatix.caoying.utils.ViewHelper;

public class FilmCriticismFramLayout extends FrameLayout {
	private FilmPicImageView filmImageView;

	public FilmCriticismFramLayout(Context context) {
		super(context);
	}

	public FilmCriticismFramLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		filmImageView = ViewHelper.get(this,
				R.id.film_imageview);
	}

	public void initH() {

		// With ScreenUtil.getSW giving 1080, the frame becomes 1080 wide and 607 high.
		int[] wh = filmImageView.initH();
		getLayoutParams().width = wh[0];
		getLayoutParams().height = wh[1];
	}

	public void initHFill() {
		int[] wh = filmImageView.initHFill();
		getLayoutParams().width = wh[0];
		getLayoutParams().height = wh[1];
	}

	public FilmPicImageView getFilmImageView() {
		return filmImageView;
	}
}
