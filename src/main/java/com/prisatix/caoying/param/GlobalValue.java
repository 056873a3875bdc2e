/*
 * Collects app-wide constants: timings, page sizes, SharedPreferences keys, broadcast action
 * names, film page-load modes, event ids and push message types. The only code with behaviour is
 * SDCardPath, which builds folders under the external storage root and creates them when they are
 * first requested.
 */
package com.prisatix.caoying.param;

import android.os.Environment;

import java.io.File;

/**
 * 全局参数
 */
public class GlobalValue {
	/** 欢迎页面的停留时间 ms*/
	public final static int WELCOME_TIME = 2000; 
	/**
	 * Unlike its neighbours this value is not final, so any code may change it at runtime.
	 */
	public static int TIME_BARRAGE = 2000;
	/** 当前界面数据分页加载时，每页显示的数量 */
	public final static int C_NUMBER = 16; 
	public final static int P_Number = 20; 
	/**  通讯录关注列表显示的数量*/
	public final static int FOCUS_NUMBER= 22;
	/** 等待界面延迟进入时间*/
	public final static int LOADING_DELAYED = 1000;
	public final static int MESSAGE_NUMBER= 22;
	 public final static class SharedPreferencesKey{
			/** 共享数据名 */
			public final static String SHAREDPREFERENCESNAME = "caoying";
			/** 记录启动次数 */
			public static final String ISFIRST = "isFirst";
			/** 接受消息 */
			public static final String RECEVIVEMSG = "recevicemsg";
			/** 用户信息 */
			public static final String USER_NICK = "usernick";
			public static final String MINEDATA = "minedata";
			public static final String USER_UID = "useruid";
			public static final String USER_AVATAR = "useravatar";
			public static final String USER_SEX = "usersex";
			public static final String USER_BDAY = "userbday";
			public static final String USER_SIGN = "usersign";
	}
	 public final static class ReceiverAction{
		 public static final String FOLLOWER_ACTION = "follower_action";
		 public static final String OUT_LOGIN_ACTION = "out_login_action";
		 public static final String REFRESH_ACTION = "refresh_action";
	 }
    /**
     * SDCARD and STORAGE_DIR are computed once when this class loads, so every path below stays
     * fixed from then on.
     */
    public static final class SDCardPath {
		
		/** sdcard路径 */
		public static final String SDCARD = Environment
				.getExternalStorageDirectory().getPath();
		
		
		/** 图片存储路径 */
		public static final String IMAGE = "image";
		/** 缓存路径 */
		public static final String CACHE = "cache";
		/** 文件存储路径  */
		private static final String STORAGE_DIR = SDCARD + File.separatorChar + "caoying" + File.separatorChar;
		
		/**
		 * Returns the absolute path of caoying/cache under external storage, creating any missing
		 * parent folders first. The path is returned whether or not creation succeeded.
		 */
		public static String getCacheDir() {
			// 实例化缓存路径对象，并检查路径是否存在
			File dir = new File(STORAGE_DIR + CACHE + File.separatorChar);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir.getAbsolutePath();
		}
		
		/**
		 * 图片存储路径
		 * @return
		 */
		public static String getSaveImageDir() {
			File imageDir=new File(STORAGE_DIR + IMAGE + File.separatorChar);
			if(!imageDir.exists()){
				imageDir.mkdirs();
			}
			return imageDir.getAbsolutePath();
		}
	}
	/**
	 * String codes for page loading: 0 loads the first page with its header images, 1 refreshes
	 * the first page without them, and 2 loads the pages after it.
	 */
	public static class Film{
		/**第一页，加载首页图片*/
	   public final static String FIRST="0";
	   /**刷新，第一页，不加载首页图片*/
	   public final static String REFRESH="1";
	   /**刷新，第二页以后*/
	   public final static String LOADMORE="2";
	}
	public static class YouMengParams{
		public static final String KEY_ABOUT = "about";
	}
	public static final class EventId{
		public static final String HOME_SQUER_ATTENTION = "1";
		public static final String HOME_SQUER_LIKE = "2";
	}
	/**
	 * TYPE_APP and TYPE_WEB are the msgtype values ChickPushNewsReceiver switches on to open
	 * DetailsActivity or WebPageActivity.
	 */
	public static final class Push{
		/**
		 * 应用内打开
		 */
		public static final int TYPE_APP = 0;
		/**
		 * 网页打开
		 */
		public static final int TYPE_WEB = 1;
		
		public final static int TEST = 100;
	}
}
