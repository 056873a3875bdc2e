/*
 * Builds a centred, square loading dialog sized to half the screen width. The most recently built
 * dialog is kept in a static field until it is dismissed or cancelled.
 */
package com.prisatix.caoying.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.prisatix.caoying.R;
import com.prisatix.caoying.utils.ScreenUtil;

/**
 * 加载服务器数据对话框
 *
 */
public class LoadProgressDialog extends Dialog {
	/**
	 * Each getDialog call sets this field, and dismiss or cancel clears it; a new getDialog call
	 * replaces the reference without closing the older dialog.
	 */
	private static LoadProgressDialog dialog = null;
	private LoadProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	private LoadProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context,cancelable,cancelListener);
	}
    private LoadProgressDialog(Context context){
    	super(context,R.style.progressDialog);
    }
  
    /**
     * The message argument is not used. Width and height both take half the screen width, e.g. 540
     * by 540 on a 1080-wide screen. The dialog is returned unshown, so the caller must call show.
     */
    public static LoadProgressDialog getDialog(Context context,String message){
    	dialog = new LoadProgressDialog(context);
    	dialog.setContentView(R.layout.progress_dialog_view);
    	Window win = dialog.getWindow();
    	WindowManager.LayoutParams params =win.getAttributes();
    	params.gravity = Gravity.CENTER;
    	params.width=ScreenUtil.getSW(context)/2;
    	params.height = ScreenUtil.getSW(context)/2;
    	dialog.setCanceledOnTouchOutside(false);
    	return dialog;
    }

    @Override
    public void dismiss(){
    	super.dismiss();
    	dialog=null;
    }
    @Override
    public void cancel(){
    	 super.cancel();
    	 dialog = null;
    }

}
