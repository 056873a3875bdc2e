/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.DownloadInfo;

public class ServiceInterface {
	public static void startDownload(Context context, DownloadInfo task) {
	}

	public static void reportStatus(String messageId, int status, Context context) {
	}
}
