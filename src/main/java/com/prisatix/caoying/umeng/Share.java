package com.prisatix.caoying.umeng;

import android.app.Activity;
import android.content.DialogInterface;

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
		// Each call replaces the dialog kept from the previous call; a closed one is let go, so it
		// keeps no finished screen.
		dialog = new ShareDialog(activity,info);
		dialog.setUMSocialService(mController);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
			}
		});
		dialog.show();
	}
}
