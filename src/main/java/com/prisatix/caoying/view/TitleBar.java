/*
 * Title bar with a left image button, a title and a right text button, found after inflation; both
 * buttons start invisible and each init method shows one, sets how it looks and sets its click
 * handler.
 */
package com.prisatix.caoying.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.utils.ViewHelper;

public class TitleBar extends LinearLayout {
	private TextView title;
	private TextView right;
    private ImageView left;
	
	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A NullPointerException here is caught and ignored, so fields not yet assigned stay null.
		try{
		left = ViewHelper.get(this,R.id.title_bar_btn_left);
		title = ViewHelper.get(this,R.id.title_bar_tv_title);
		right = ViewHelper.get(this,R.id.title_bar_btn_right);
		// The null checks let a layout leave out either button.
		if (left != null) left.setVisibility(View.INVISIBLE);
		if (right != null) right.setVisibility(View.INVISIBLE);
		}catch(NullPointerException e){
			
		}
		
	}
	 public void setTitle(String title) {
         this.title.setText(title);
     }
     public void setTitle(int titleRes) {
         this.title.setText(titleRes);
     }
    /**
     * Shows the left button and makes it finish the given Activity.
     */
    public void initBackButton(final Activity activity) {
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	activity.finish();
            }
        });
    }
    public void initBackButton(OnClickListener clickListener) {
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(clickListener);
    }
    /**
     * The background comes from a resource here, and from a color value in initLeftButtonColor.
     */
    public void initLeftButtonRes(int bgRes,int srcRes, OnClickListener listener) {
        left.setVisibility(VISIBLE);
        left.setBackgroundResource(bgRes);
        left.setImageResource(srcRes);
        left.setOnClickListener(listener);
    }
    public void initLeftButtonColor(int bgColor,int srcRes, OnClickListener listener) {
        left.setVisibility(VISIBLE);
        left.setBackgroundColor(bgColor);
        left.setImageResource(srcRes);
        left.setOnClickListener(listener);
    }
    public void initRightButtonRes(String txt, OnClickListener listener) {
        right.setVisibility(VISIBLE);
        right.setText(txt);
        right.setOnClickListener(listener);
    }
    public void initRightButtonColor(int bgColor,int srcRes, OnClickListener listener) {
        right.setVisibility(VISIBLE);
        right.setBackgroundColor(bgColor);
        // The icon is drawn to the left of the text at its intrinsic size.
        right.setCompoundDrawablesWithIntrinsicBounds(srcRes, 0, 0, 0);
        right.setOnClickListener(listener);
    }

}
