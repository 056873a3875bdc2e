/*
 * Logs a user in through Sina Weibo or QQ with the Umeng social SDK in two steps, both run on the
 * shared static mController. First an OAuth verification returns a platform uid. Then a user-info
 * request turns that uid and the profile into a flat string map that is passed to onSusses. Each
 * failure, cancel or missing-data case ends in onFail with a message. exitLogin removes both
 * platforms' authorizations.
 */
package com.prisatix.caoying.umeng;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.prisatix.caoying.utils.LogUtils;
import com.prisatix.caoying.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UmengLogin {
	public final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	public static void doLoginSinaWeibo(Activity activity,OnLoginResultListener listener) {
		// The Sina SSO handler is set on the shared config before verification, so each call
		// replaces the previous one.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());// 设置sina sso handler
		mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new MyUMAuthListener(activity, SHARE_MEDIA.SINA,listener));
	}

	public static void doLoginQQ(Activity activity,OnLoginResultListener listener) {
		// The QQ handler is built with the Tencent id and secret and registered with the SDK
		// before verification starts.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, ShareAppId.TENCENT_APPID, ShareAppId.TENCENT_APPSECRET);
		qqSsoHandler.addToSocialSDK();// 添加qq sso handler
		mController.doOauthVerify(activity, SHARE_MEDIA.QQ, new MyUMAuthListener(activity,SHARE_MEDIA.QQ,listener));
	}
	
	public static void exitLogin(Activity context){
		// Both authorizations are removed whichever platform was used, with no result listener.
		mController.deleteOauth(context, SHARE_MEDIA.QQ, null);
		mController.deleteOauth(context, SHARE_MEDIA.SINA, null);
	}
	
	private static class MyUMAuthListener implements SocializeListeners.UMAuthListener{

		Context context;
		SHARE_MEDIA media;
		OnLoginResultListener onLoginResultListener;
		
		public MyUMAuthListener(Context context, SHARE_MEDIA media,OnLoginResultListener listener) {
			super();
			this.context = context;
			this.media = media;
			onLoginResultListener=listener;
		}

		@Override
		public void onStart(SHARE_MEDIA arg0) {
			LogUtils.e("开始授权");
		}
		@Override
		public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
			onLoginResultListener.onFail("授权出错");
		}
		@Override
		public void onComplete(Bundle value, SHARE_MEDIA arg1) {
			// A missing or empty uid counts as failure, because the uid is both needed for the
			// info request and placed in the result map.
			if(value!=null&&!TextUtil.isNull(value.getString("uid"))){
				LogUtils.e("授权成功");
				String uid=value.getString("uid");
				mController.getPlatformInfo(context,media, new MyUMDataListener(uid,onLoginResultListener));
			}else{
				onLoginResultListener.onFail("授权失败");
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA arg0) {
			onLoginResultListener.onFail("授权取消");
		}
	}
	
	private static class MyUMDataListener implements SocializeListeners.UMDataListener{

		String uid;
		OnLoginResultListener onLoginResultListener;
		
		public MyUMDataListener(String _uid,OnLoginResultListener listener) {
			super();
			uid=_uid;
			onLoginResultListener=listener;
		}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			// Only status 200 with a non-null info map succeeds; any other status falls through to
			// onFail.
			if(status==200 && info!=null){
				Map<String,String> map=new HashMap<String, String>();
				map.put("uid", uid);
				
				// Only three keys are copied, renamed to nick, sex and avatar; other keys are
				// ignored, and a key the platform leaves out is simply absent from the map, which
				// always holds uid.
				Set<String> keys=info.keySet();
				for(String s:keys){
					if(s.equals("screen_name")){
						map.put("nick", info.get(s).toString());
					}else if(s.equals("gender")){
						String sex=info.get(s).toString();
						// Any gender value other than the two accepted strings is replaced by "男";
						// for example an empty string or "1" becomes "男".
						if(!sex.equals("男")&&!sex.equals("女")){
							sex="男";
						}
						map.put("sex", sex);
					}else if(s.equals("profile_image_url")){
						map.put("avatar", info.get(s).toString());
					}
				}
				
				onLoginResultListener.onSusses(map);
				return;
			}
			onLoginResultListener.onFail("获取平台数据出错...");
		}

		@Override
		public void onStart() {
			LogUtils.e("开始获取平台数据...");
		}
		
	}
	
	public interface OnLoginResultListener{
		void onFail(String message);
		void onSusses(Map<String,String> map);
	}
}
