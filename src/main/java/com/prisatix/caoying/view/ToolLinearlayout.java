/*
 * Row of like, comment and more buttons under a post. setLikeSize and setTucaoSize show counts,
 * with 0 shown as a label word, and the listener setters send taps on to a caller such as
 * SquareItemView.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.utils.ViewHelper;

/**
 * 中间的工具布局
 * 
 */
public class ToolLinearlayout extends LinearLayout {

	public ToolLinearlayout(Context context) {
		super(context);
	}

	public ToolLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextView txtLike;
	private TextView tucao;
	private TextView more;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		txtLike = ViewHelper.get(this,R.id.toollayout_like);
		tucao = ViewHelper.get(this,R.id.toollayout_tucao);
		more = ViewHelper.get(this,R.id.toollayout_more);
	}

	/**
	 * 设置喜欢数量及是否已喜欢的图标
	 * 
	 * @param bean
	 */
	public void setLikeSize(FilmInfo bean) {
		// islike 0 shows the plain icon; any other value shows the clicked icon.
		if (bean.islike == 0) {
			Drawable drawable_false = getResources().getDrawable(R.drawable.item_like_icon);
	        // / 这一步必须要做,否则不会显示.
	        drawable_false.setBounds(0, 0, drawable_false.getMinimumWidth(),
	        		drawable_false.getMinimumHeight());
	        // setCompoundDrawables draws with the drawable's current bounds, so the setBounds call
	        // above sets its size.
	        txtLike.setCompoundDrawables(drawable_false, null, null, null); //设置左图标
		} else {
			Drawable drawable_true = getResources().getDrawable(R.drawable.item_like_click);
            // 这一步必须要做,否则不会显示.
			drawable_true.setBounds(0, 0, drawable_true.getMinimumWidth(),
					drawable_true.getMinimumHeight());
			txtLike.setCompoundDrawables(drawable_true, null, null, null); //设置左图标

		}

		// A count of 0 shows the word 赞; 3 shows "3".
		if (bean.like == 0) {
			txtLike.setText("赞");
		} else {
			txtLike.setText(bean.like + "");
		}
	}

	/**
	 * 设置吐槽数量
	 * 
	 * @param s
	 */
	public void setTucaoSize(int s) {
		// Same rule as the like count: 0 shows the word 吐槽, other values show the number.
		if (s == 0) {
			tucao.setText("吐槽");
		} else {
			tucao.setText(s + "");
		}
	}

	public void setLikeListener(OnClickListener listener) {
		txtLike.setOnClickListener(listener);
	}

	public void setTucaoListener(OnClickListener listener) {
		tucao.setOnClickListener(listener);
	}

	public void setMoreListener(OnClickListener listener) {
		more.setOnClickListener(listener);
	}

}
