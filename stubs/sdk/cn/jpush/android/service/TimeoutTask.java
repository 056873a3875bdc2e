/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.DownloadInfo;

class TimeoutTask {
	TimeoutTask(DownloadService service, DownloadInfo task, Bundle bundle, ResultCallback callback, int timeout) {
	}

	static boolean canRetry(int resultCode) {
		return false;
	}
}
