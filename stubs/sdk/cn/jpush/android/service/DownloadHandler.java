/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;

class DownloadHandler extends Handler {
	DownloadHandler(DownloadService service, Context context) {
	}
}
