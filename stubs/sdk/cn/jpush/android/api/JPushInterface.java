/*
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), which no registry
 * serves. It keeps whether push is stopped; the push service itself is not rebuilt: a try or test
 * plays its part by sending ACTION_MESSAGE_RECEIVED with the message in EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * This stub does nothing here, unlike the JPush client, which starts its push service on init.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
