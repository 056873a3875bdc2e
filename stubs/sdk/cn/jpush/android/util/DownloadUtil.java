/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.DownloadInfo;

public class DownloadUtil {
	public static Intent createIntent(Context context, DownloadInfo task, boolean flag) {
		return new Intent();
	}

	public static void openDownloaded(Context context, DownloadInfo task) {
	}

	public static void installApk(Context context, String filePath) {
	}
}
