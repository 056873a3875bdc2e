/*
 * A layout that shows film comments one at a time, each with an avatar and fade-in text. setData
 * supplies the list and resets the index. startBarrageThread posts a self-repeating task on a
 * Handler; every GlobalValue.TIME_BARRAGE the task shows the comment at index and may advance it.
 * setIsStop pauses advancing (1) or resumes it (0), stepping the index back once, so a paused loop
 * keeps re-showing the comment it just displayed. removeCallbacks stops the loop.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisatix.caoying.R;
import com.prisatix.caoying.bean.Criticisminfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ViewHelper;

import java.util.ArrayList;

/**
 * @des 电影评论弹幕
 * 
 */
public class RelativeLayoutl2Barrage extends RelativeLayout {
	private CircleImageView imgAvatar;
	private EmojiconTextView2Barrage txtContent;
	private Animation animation;
	private Handler handler;

	/**
	 * 0 lets each tick advance the index; any other value holds it.
	 */
	private int startOrStop;

	private ArrayList<Criticisminfo> discuss;

	/**
	 * Points at the next comment to show, not the one on screen, which is why a pause steps it
	 * back.
	 */
	private int index;

	// 避免当多次暂停和开始后索引错乱
	boolean isTimeRun = true;

	// 避免重复设置可见性
	boolean isVisibility = true;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (discuss != null && discuss.size() > 0) {
				Criticisminfo info = discuss.get(index);
				setText2Criticism(info);
				if (isVisibility) {
					setVisibility(View.VISIBLE);
					isVisibility = false;
				}
				// With 3 comments the ticks show 0, 1, 2, 0…; after the last item the index wraps
				// to 0 even while paused.
				if (index == discuss.size() - 1) {
					index = 0;
				} else {
					if (startOrStop == 0) {
						index++;
					}
				}
			}
			// Records that a tick ran since the last setIsStop, so repeated pauses between ticks
			// step the index back only once.
			isTimeRun = true;
			// Reschedules itself, so the loop runs until removeCallbacks.
			handler.postDelayed(this, GlobalValue.TIME_BARRAGE);
		}

	};

	public RelativeLayoutl2Barrage(Context context) {
		super(context);
	}

	public RelativeLayoutl2Barrage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutl2Barrage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imgAvatar = ViewHelper.get(this, R.id.film_criticism_fl_avatar);
		txtContent = ViewHelper.get(this, R.id.film_criticism_fl_content);

		// 文字动画
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha2barrage);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * A null or empty list hides the view; a non-empty one restarts at index 0 and becomes visible
	 * on the next tick.
	 */
	public void setData(ArrayList<Criticisminfo> datas) {
		this.discuss = datas;

		// 清除之前的动画
		this.clearAnimation();
		if (datas == null || datas.size() <= 0) {
			setVisibility(View.GONE);
		} else {
			index = 0;
			// 下次显示数据时重新设为可见
			isVisibility = true;
		}
	}

	public void setText2Criticism(Criticisminfo info) {
		if (info != null) {
			// The colored span runs from 0 to nick length + 5, covering "回复 " (3 chars), the nick
			// and " :" (2 chars); for nick "ab" that is 0..7.
			if (!TextUtil.isNull(info.replynick)) {
				String text = "回复 " + info.replynick + " :" + info.content;
				// 文字加上前景色
				CharSequence spannableString = TextUtil.getForegroundColorSpan(getContext(), text, R.color.red_5, 0,
						info.replynick.length() + 5);

				// 内容
				txtContent.setText(spannableString);
				// 头像
				BitmapUtils.downloadAvatar(imgAvatar, info.avatar);
			} else {
				// 内容
				txtContent.setText(info.content);
				// 头像
				BitmapUtils.downloadAvatar(imgAvatar, info.avatar);
			}
			// 设置动画
			startAnimation(animation);
		}
	}

	/**
	 * Needs discuss to be set; with 1 the index steps back by one, wrapping from 0 to the last
	 * item.
	 */
	public void setIsStop(int isStop) {
		this.startOrStop = isStop;
		// 防止多次暂停后再开始索引混乱
		if (isStop == 1&&isTimeRun) {
			if (index == 0) {
				index = discuss.size() - 1;
			} else {
				index--;
			}
		}
		isTimeRun = false;
	}

	public void removeCallbacks() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * The handler is created only on the first call, so later calls, even after removeCallbacks,
	 * start no loop.
	 */
	public void startBarrageThread() {
		if (handler == null) {
			handler = new Handler();
			handler.post(runnable);
		}
	}
}
