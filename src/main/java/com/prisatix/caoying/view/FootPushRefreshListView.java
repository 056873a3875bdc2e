/*
 * A ListView with a hidden footer that the user can drag up past the last item to ask for more
 * data. init inflates and measures the footer, then hides it with a negative bottom padding equal
 * to its height. onTouchEvent turns the vertical drag distance into the states DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and changeHeadViewOfState makes the footer
 * match the current state. Drags are handled only while isRefreshable is set:
 * setOnFootRefreshListner turns it on, and the scroll callbacks then keep it on only for a touch
 * scroll that starts at the bottom. The caller ends a load with onRefreshComplete.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.adapter.MyBaseAdapter;

/** 
 * @description 添加了改变状态时的动画
 */
public class FootPushRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Inflated once in init and added as the list's footer; only its bottom padding is changed to
	 * show or hide it.
	 */
	private View footView;
	private ImageView footArrow;
	private ProgressBar footprogressBar;
	private TextView footTv;
	/**
	 * Measured once in init; it serves as the padding that hides the footer and as the drag
	 * threshold, counted in units of drag/RATIO.
	 */
	private int footContentHeight;
	private int footContentWidth;

	/**
	 * Y of the touch where tracking began; it is valid only while isRecored is true.
	 */
	private int startY;
	private int state;

	private boolean isRecored = false;
	/**
	 * Makes the PULL_TO_REFRESH case play the arrow's turn-back animation once after stepping back
	 * from RELEASE_TO_REFRESH; ACTION_UP clears it.
	 */
	private boolean isBack = false;

	private static final int DONE = 0; // 初始状态
	private static final int PULL_TO_REFRESH = 1; // 上拉状态
	private static final int RELEASE_TO_REFRESH = 2; // 松开即刷新状态
	private static final int REFRESHING = 3; // ListView刷新中

	/**
	 * Finger travel divided by this gives footer travel; a 60 px footer needs a 180 px upward drag
	 * to reach RELEASE_TO_REFRESH.
	 */
	private static final int RATIO = 3;// 比例

	private Animation animation;
	private Animation reverseAnimation;

	private OnFootRefreshListner onFootRefreshListner;
	private MyBaseAdapter adapter;

	private boolean isRefreshable;
	/**
	 * Makes a MOVE that ends in RELEASE_TO_REFRESH, or drops from it straight to DONE, return true
	 * so ListView does not scroll on that event.
	 */
	private boolean canReturn;
	/**
	 * Set by onScroll; true when the last position, footer included, is visible.
	 */
	boolean isLastpos = false;

	public FootPushRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(0);
		footView = LayoutInflater.from(context).inflate(R.layout.foot_pushrefresh_view, null);
		footArrow = (ImageView) footView.findViewById(R.id.foot_pushrefresh_arrow);
		footprogressBar = (ProgressBar) footView.findViewById(R.id.foot_pushrefresh_progressbar);
		footTv = (TextView) footView.findViewById(R.id.foot_pushrefresh_tv);

		// The footer has no parent yet, so it is measured by hand to learn its natural height
		// before any layout pass.
		MeasureView(footView);
		footContentWidth = footView.getMeasuredWidth();
		footContentHeight = footView.getMeasuredHeight();
		Log.e("CustomListView", footContentWidth + " w ** h " + footContentHeight);
		// A negative bottom padding equal to the height collapses the footer out of sight, which
		// is the DONE look.
		footView.setPadding(0, 0, 0, -footContentHeight);
		addFooterView(footView);
		setOnScrollListener(this);

		// The arrow turns from -180 to 0 here and back from 0 to -180 in reverseAnimation;
		// fillAfter holds the end angle until clearAnimation.
		animation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());

		reverseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		reverseAnimation.setInterpolator(new LinearInterpolator());

		state = DONE;
		isRefreshable = false;
		canReturn = false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast means any adapter set here must be a MyBaseAdapter; the stored reference
		// receives the onScroll calls.
		this.adapter = (MyBaseAdapter) adapter;
	}

	/**
	 * Builds measure specs for a parentless view: a positive layout height is used exactly,
	 * otherwise the height is unspecified so the view takes its wrap-content size.
	 */
	private void MeasureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int measureChildWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int measureChildHeight;
		if (lp.height > 0) {
			measureChildHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			measureChildHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		Log.e("CustomListView", measureChildWidth + "  **  " + measureChildHeight);
		child.measure(measureChildWidth, measureChildHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (isRefreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Captures the start only once per gesture.
				if (!isRecored && getScrollY() == 0) {
					startY = (int) ev.getY();
					isRecored = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				// A release in PULL_TO_REFRESH hides the footer again; a release in
				// RELEASE_TO_REFRESH commits to REFRESHING, pins the footer fully open and calls
				// the listener.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeadViewOfState();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeadViewOfState();
						onRefresh();
					}
				}

				// Reset so that the next gesture records a new start.
				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();

				// If the DOWN was not recorded, for example because dragging became allowed
				// mid-gesture, tracking starts at the first MOVE.
				if (!isRecored && getScrollY() == 0) {
					startY = tempY;
					isRecored = true;
				}

				if (state != REFRESHING && isRecored) {

					// The state checks run one after another, so one MOVE can pass through several
					// of them; a state set here is then seen by the checks below.
					if (state == RELEASE_TO_REFRESH) {
						canReturn = true;

						// With a 60 px footer and startY 500, a finger at 350 gives 150/3 = 50 <
						// 60, back to PULL_TO_REFRESH; a finger at 520 gives DONE.
						if ((startY - tempY) / RATIO < footContentHeight && startY > tempY) {
							state = PULL_TO_REFRESH;
							changeHeadViewOfState();
							isBack = true;

						} else if (tempY - startY >= 0) {
							state = DONE;
							changeHeadViewOfState();
						}
					}

					if (state == PULL_TO_REFRESH) {
						canReturn = false;

						// From startY 500, a finger at 320 gives 180/3 = 60 >= 60, so the state
						// becomes RELEASE_TO_REFRESH.
						if ((startY - tempY) / RATIO >= footContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeadViewOfState();

						} else if (tempY >= startY) {
							state = DONE;
							changeHeadViewOfState();
						}
					}

					// Any upward move from DONE starts PULL_TO_REFRESH, and the footer begins to
					// show on the same event.
					if (state == DONE) {
						if (startY > tempY) {
							state = PULL_TO_REFRESH;
							changeHeadViewOfState();
						}
					}

					if (state == PULL_TO_REFRESH) {
						// Padding is drag/RATIO minus height: with a 60 px footer a 90 px drag
						// gives 30 − 60 = −30, half shown; at 180 px it is 0, fully shown, and
						// further drag adds space below.
						footView.setPadding(0, 0, 0, (startY - tempY) / RATIO - footContentHeight);

					}
					if (state == RELEASE_TO_REFRESH) {
						footView.setPadding(0, 0, 0, (startY - tempY) / RATIO - footContentHeight);
					}
					if (canReturn) {
						canReturn = false;
						return true;
					}
				}

				break;
			}
		}

		// Otherwise ListView scrolls as usual, which is also the whole path while isRefreshable is
		// false.
		return super.onTouchEvent(ev);
	}

	public interface OnFootRefreshListner {
		public abstract void onFootRefresh();
	}

	/**
	 * Registering a listener enables dragging at once, until the next scroll state change
	 * recomputes isRefreshable.
	 */
	public void setOnFootRefreshListner(OnFootRefreshListner listener) {
		isRefreshable = true;
		onFootRefreshListner = listener;
	}

	private void onRefresh() {
		if (onFootRefreshListner != null) {
			Log.e("CustomListView", "onFootRefresh() *************");
			onFootRefreshListner.onFootRefresh();
		}
	}

	/**
	 * Until this is called the state stays REFRESHING and every drag is ignored; it hides the
	 * footer and redraws the rows.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeadViewOfState();
		invalidateViews();
	}

	/**
	 * Only DONE and REFRESHING set the padding; in the two drag states onTouchEvent sets it as the
	 * finger moves.
	 */
	private void changeHeadViewOfState() {
		switch (state) {
		case DONE:
			footprogressBar.setVisibility(View.GONE);
			footArrow.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footTv.setText(R.string.upmove_load);
			footView.setPadding(0, 0, 0, -footContentHeight);
			break;

		case PULL_TO_REFRESH:
			footprogressBar.setVisibility(View.GONE);
			footArrow.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footTv.setText(R.string.upmove_load);
			if (isBack) {
				isBack = false;
				footArrow.startAnimation(animation);
			}
			break;

		case RELEASE_TO_REFRESH:
			footprogressBar.setVisibility(View.GONE);
			footArrow.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			// clearAnimation first, so the turn restarts from 0 on each entry.
			footArrow.startAnimation(reverseAnimation);
			footTv.setText(R.string.updone_load);
			break;

		case REFRESHING:
			footArrow.setVisibility(View.GONE);
			footprogressBar.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footTv.setText(R.string.loading);
			footView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int frist, int visibleCount, int total) {
		if (adapter != null) {
			adapter.onScroll(frist, visibleCount);
		}
		// The total includes the footer row, so this holds once the footer's position is on
		// screen.
		if (getLastVisiblePosition() == total - 1) {//到达底部
			isLastpos = true;
		} else {
			isLastpos = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// The state parameter here is the scroll state, not the field it shadows; IDLE, FLING or a
		// touch scroll away from the bottom turn dragging off.
		if (isLastpos && state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}

	}

}
