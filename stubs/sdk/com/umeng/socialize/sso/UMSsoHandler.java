/* Stand-in for Umeng social's single sign-on handler: each platform's handler has its request code. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract int getRequstCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
