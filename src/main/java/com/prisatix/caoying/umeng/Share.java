package com.prisatix.caoying.umeng;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.msg.ShareDialog;

public class Share {
	/**
	 * Every share dialog opened here shares this one controller, keyed "com.umeng.share".
	 */
	public final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private static ShareDialog dialog;
	
	public static void openShare(Activity activity,FilmInfo info){
		// Each call replaces the dialog kept from the previous call.
		dialog = new ShareDialog(activity,info);
		dialog.setUMSocialService(mController);
		dialog.show();
	}
}
