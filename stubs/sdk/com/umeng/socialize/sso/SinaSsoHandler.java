/* Stand-in for Umeng social's Weibo sign-on handler. */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public int getRequstCode() {
		return 5659;
	}
}
