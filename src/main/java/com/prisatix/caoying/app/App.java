/*
 * Sets up process-wide state at start: the shared SettingManager, the global ImageLoader, the
 * logged-in user rebuilt from stored settings, and JPush. The static setting and userInfo fields
 * are that shared state, so the static helpers below need onCreate to have run first. Each user
 * field is kept both in the stored settings and in userInfo, and the update helpers write both.
 */
package com.prisatix.caoying.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.bean.MineInfo;
import com.prisatix.caoying.bean.UserInfo;
import com.prisatix.caoying.utils.LogUtils;
import com.prisatix.caoying.utils.SettingManager;
import com.prisatix.caoying.utils.TextUtil;

public class App extends Application {
	public static SettingManager setting;
	public static UserInfo userInfo;// 保存登陆用户信息
	private static App instance;

	public void onCreate() {
		super.onCreate();
		instance = this;
		// This must come before initUserInfo, which reads every user field through setting.
		setting = SettingManager.getInstance(getApplicationContext());
		/** 用于全局设置 ImageLoader */
		this.initImageLoader(getApplicationContext());
		initUserInfo();

		JPushInterface.setDebugMode(false);
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * Sign, sex and bday get a default when the key is missing or TextUtil.isNull judges the
	 * stored value null, such as the empty strings exitAccount writes.
	 */
	private void initUserInfo() {
		userInfo = UserInfo.get();
		userInfo.setUid((String) setting.readSetting("useruid", ""));
		userInfo.setNick((String) setting.readSetting("usernick", ""));
		userInfo.setAvatar((String) setting.readSetting("useravatar", ""));
		String sign = (String) setting.readSetting("usersign", "TA暂无个性签名");
		if (TextUtil.isNull(sign))
			sign = "TA暂无个性签名";
		userInfo.setSign(sign);
		String sex = (String) setting.readSetting("usersex", "男");
		if (TextUtil.isNull(sex))
			sex = "男";
		userInfo.setSex(sex);
		String bday = (String) setting.readSetting("userbday", "1990-1-1");
		if (TextUtil.isNull(bday))
			bday = "1990-1-1";
		userInfo.setBday(bday);
	}

	/**
	 * 设置是否接收推送
	 */
	public static void setReceiveMsgSetting(boolean b) {
		setting.writeSetting("recevicemsg", b);
		instance.changePushStatus(b);
	}

	/**
	 * Push is resumed or stopped only when its current state differs from the request.
	 */
	private void changePushStatus(boolean isPush) {
		if (isPush) {
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext()); // 该方法重新启用推送
			}
		} else {
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());// 停止推送
			}
		}
		LogUtils.e("推送开关---> "
				+ !JPushInterface.isPushStopped(getApplicationContext()));
	}

	public static void updateUserAvatar(String avatar) {
		setting.writeSetting("useravatar", avatar);
		userInfo.setAvatar(avatar);
	}

	public static void exitAccount() {
		// A fresh Mine gives data zeroed int fields instead of leaving data null.
		MainActivity.mineBean = new MineInfo();
		MainActivity.mineBean.data = new MineInfo.Mine();
		updataUserInfo("", "", "", "", "", "");
		setting.writeSetting("minedata", "");
	}

	public static void updataUserInfo(String uid, String nick, String icon,
			String sign, String sex, String bday) {
		// Raw values are stored and only userInfo gets defaults, so an empty sign is stored as
		// empty but shown as TA暂无个性签名, the same value initUserInfo rebuilds on the next start.
		setting.writeSetting("useruid", uid);
		setting.writeSetting("usernick", nick);
		setting.writeSetting("useravatar", icon);
		setting.writeSetting("usersign", sign);
		setting.writeSetting("usersex", sex);
		setting.writeSetting("userbday", bday);
		userInfo.setUid(uid);
		userInfo.setNick(nick);
		userInfo.setAvatar(icon);
		userInfo.setSign(TextUtil.isNull(sign) ? "TA暂无个性签名" : sign);
		userInfo.setSex(TextUtil.isNull(sex) ? "男" : sex);
		userInfo.setBday(TextUtil.isNull(bday) ? "1990-1-1" : bday);
	}

	/**
	 * Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and LIFO serves the newest
	 * request first. Disc cache files are named by MD5, and only one decoded size per image stays
	 * in memory.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
