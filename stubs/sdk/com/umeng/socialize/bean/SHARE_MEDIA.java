/* Stand-in for Umeng social's platform names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
