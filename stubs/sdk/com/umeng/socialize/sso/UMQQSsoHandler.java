/* Stand-in for Umeng social's QQ sign-on handler. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public int getRequstCode() {
		return 5658;
	}

	public void addToSocialSDK() {
		UMServiceFactory.getConfig().setSsoHandler(this);
	}
}
