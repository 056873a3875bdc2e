/*
 * Stand-in for Umeng social's sign-in and share service. No platform is reached: a platform has an
 * account only when a test's own call to setPlatformAccount gives one. Without one, sign-in ends in
 * onCancel and a share is refused (status 40000).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	private static final Map<SHARE_MEDIA, String> shared = new HashMap<SHARE_MEDIA, String>();
	private String shareContent;

	public static void setPlatformAccount(SHARE_MEDIA media, String uid, String screenName,
			String gender, String avatarUrl) {
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("uid", uid);
		account.put("screen_name", screenName);
		account.put("gender", gender);
		account.put("profile_image_url", avatarUrl);
		accounts.put(media, account);
	}

	/** What was last shared to the platform, or null. */
	public static String getShared(SHARE_MEDIA media) {
		return shared.get(media);
	}

	public SocializeConfig getConfig() {
		return UMServiceFactory.getConfig();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA media,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(media);
		Map<String, Object> account = accounts.get(media);
		if (account == null) {
			listener.onCancel(media);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", (String) account.get("uid"));
		listener.onComplete(value, media);
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, Object listener) {
		accounts.remove(media);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA media,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> account = accounts.get(media);
		if (account == null) {
			listener.onComplete(40000, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>(account);
		info.remove("uid");
		listener.onComplete(200, info);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, SHARE_MEDIA media,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		if (accounts.get(media) == null) {
			listener.onComplete(media, 40000);
			return;
		}
		shared.put(media, shareContent);
		listener.onComplete(media, 200);
	}
}
