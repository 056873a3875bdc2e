/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.jpush.android.data.DownloadInfo;

public class PushNotifier {
	public static int getNotificationId(DownloadInfo task, int kind) {
		return 0;
	}

	public static Notification createNotification(Context context, int id, Intent intent,
			DownloadInfo task, boolean background, boolean silent) {
		return null;
	}

	public static HashMap<String, Integer> getResourceIds(String type, String[] names) {
		return new HashMap<String, Integer>();
	}
}
