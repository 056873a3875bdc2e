/*
 * A toggle switch drawn entirely in onDraw: a rounded track, grey when off and colo_bg_on when on,
 * with a white round knob. The view handles its own touches. DOWN starts a slide, MOVE tracks the
 * finger in NowX, and UP or CANCEL snap to on or off by half and call the listener only when the
 * choice changes. onDraw places the track and knob from NowX, OnSlip, NowChoose and the one-shot
 * isChecked set by setCheck.
 */
package com.prisatix.caoying.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisatix.caoying.R;
import com.prisatix.caoying.utils.ScreenUtil;

/**
 * @description 自定义滑动开关
 * 
 */
public class SlipButton extends View implements View.OnTouchListener {
	/**
	 * The committed on/off value, set on release and by setCheck.
	 */
	private boolean NowChoose = false;
	/**
	 * Set by setCheck; onDraw paints the on look once and then clears it.
	 */
	private boolean isChecked;
	/**
	 * True while a finger is down; the knob then follows NowX.
	 */
	private boolean OnSlip = false;
	/**
	 * NowX chooses the track color, by which side of the middle it lies on, and places the knob
	 * during a slide.
	 */
	private float DownX, NowX;
	private int colo_bg_on;
	private final int colo_bg_off = 0xffb2b2b2;
	private final int colo_bg_slip = 0xffffffff;
	private float fontHeigh;

	private RectF rectF;
	private RectF rectF_slip;

	private int viewH;
	private int viewW;
	private Paint paint;

	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		colo_bg_on = getResources().getColor(R.color.colo_bg_on);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(ScreenUtil.dip2Px(getContext(), 18));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// A quarter of the 18 dp font's line height, used to center the label vertically.
		fontHeigh = (fontMetrics.bottom - fontMetrics.top) / 4;
		rectF = new RectF();
		rectF_slip = new RectF();
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xffffffff);
		// onTouch tests touches against these sizes; before the first draw they are 0, so touches
		// at positive x are refused.
		this.viewW = getWidth();
		this.viewH = getHeight();

		rectF.left = 0;
		rectF.top = 0;
		rectF.right = viewW;
		rectF.bottom = viewH;

		if (NowX < (viewW / 2)) {
			paint.setColor(colo_bg_off);
			canvas.drawRoundRect(rectF, this.viewH / 2, this.viewH / 2, paint);
			paint.setColor(0xffffffff);
			canvas.drawText("", viewW - viewH / 2 - fontHeigh * 2, viewH / 2 + fontHeigh, paint);
		} else {
			paint.setColor(colo_bg_on);
			canvas.drawRoundRect(rectF, this.viewH / 2, this.viewH / 2, paint);
			paint.setColor(0xffffffff);
			canvas.drawText("", viewH / 3, this.viewH / 2 + fontHeigh, paint);
		}

		// 滑块左边位置
		float left = 0;
		// During a slide the knob is centered on the finger: with width 100, height 40 and the
		// finger at 70, left = 50, then clamped to 0..60.
		if (OnSlip) {
			if (NowX >= this.viewW)
				left = viewW - viewH / 2;
			else if (NowX < 0)
				left = 0;
			else {
				left = NowX - viewH / 2;
			}
		} else if (NowChoose) {
			left = viewW - viewH;
			paint.setColor(colo_bg_on);
			canvas.drawRoundRect(rectF, this.viewH / 2, this.viewH / 2, paint);
			paint.setColor(0xffffffff);
			canvas.drawText("", viewH / 3, viewH / 2 + fontHeigh, paint);
		}
		// The setCheck(true) request is drawn as on for this frame only; the flag is then cleared.
		if (isChecked) {
			paint.setColor(colo_bg_on);
			canvas.drawRoundRect(rectF, this.viewH / 2, this.viewH / 2, paint);
			paint.setColor(0xffffffff);
			canvas.drawText("", viewH / 3, viewH / 2 + fontHeigh, paint);
			left = viewW - viewH;
			isChecked = !isChecked;
		}
		// The clamp keeps the knob inside the track, and the 2 px inset leaves a rim around it.
		if (left < 0)
			left = 0;
		else if (left > viewW - viewH)
			left = viewW - viewH;
		rectF_slip.left = left + 2;
		rectF_slip.top = 2;
		rectF_slip.right = viewH + left - 2;
		rectF_slip.bottom = viewH - 2;

		paint.setColor(colo_bg_slip);
		canvas.drawRoundRect(rectF_slip, this.viewH / 2, this.viewH / 2, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches beyond the last drawn size do not start a slide.
			if (event.getX() > viewW || event.getY() > viewH) {
				return false;
			}
			OnSlip = true;
			DownX = event.getX();
			NowX = DownX;
			break;
		case MotionEvent.ACTION_MOVE:
			NowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			OnSlip = false;
			boolean LastChoose = NowChoose;
			// UP decides by where the finger lifts; on, NowX moves to width − height/2, and off
			// shifts it left by half the height, e.g. 40 → 20.
			if (event.getX() >= (viewW / 2)) {
				NowX = viewW - viewH / 2;
				NowChoose = true;
			} else {
				NowX = NowX - viewH / 2;
				NowChoose = false;
			}
			if (isChgLsnOn && (LastChoose != NowChoose))
				ChgLsn.OnChanged(NowChoose);
			break;
		case MotionEvent.ACTION_CANCEL:
			OnSlip = false;
			boolean choose = NowChoose;
			// CANCEL has no final finger position, so it decides by the last NowX from MOVE.
			if (NowX >= (viewW / 2)) {
				NowX = viewW - viewH / 2;
				NowChoose = true;
			} else {
				NowX = NowX - viewH / 2;
				NowChoose = false;
			}
			if (isChgLsnOn && (choose != NowChoose))
				ChgLsn.OnChanged(NowChoose);
			break;
		default:
			break;
		}

		// Every event redraws and is consumed.
		invalidate();
		return true;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		ChgLsn = l;
	}

	/**
	 * This neither redraws nor notifies the listener. It shows on the next draw; off also brings
	 * the background back from a slide to the on side.
	 */
	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
		NowChoose = isChecked;
		if (!isChecked) {
			NowX = 0;
		}
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
