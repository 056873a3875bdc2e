/*
 * Holds app id and secret pairs for the Tencent (QQ), WeChat and Sina platforms as constants;
 * UmengLogin passes the Tencent pair to the QQ SSO handler.
 */
package com.prisatix.caoying.umeng;

public final class ShareAppId {
	//修改1：请用你申请的appId替换
	public final static String TENCENT_APPID="YOUR_TENCENT_APPID";
	public final static String TENCENT_APPSECRET="YOUR_TENCENT_APPSECRET";
	//修改2：请用你申请的appId替换
	public final static String WX_APPID="YOUR_WX_APPID";
	public final static String WX_APPSECRET="YOUR_WX_APPSECRET";
	//修改3：请用你申请的appId替换
	public final static String SINA_APPID="YOUR_SINA_APPID";
	public final static String SINA_APPSECRET="YOUR_SINA_APPSECRET";
}
