/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.service;

import android.os.Handler;

class MessageHandler extends Handler {
	MessageHandler(DownloadService service) {
	}
}
