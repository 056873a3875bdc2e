/*
 * Handles one push-client action: a received custom message is parsed into a PushNewsInfo and
 * handed to MessageManager, built on the application context, for a notification. Every other
 * action is ignored.
 */
package com.prisatix.caoying.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.prisatix.caoying.utils.JsonUtil;

/**
 * Receives the push client's custom messages: the message is the JSON of a PushNewsInfo, which
 * MessageManager shows as a notification.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			PushNewsInfo bean = JsonUtil.parseJStr2Object(PushNewsInfo.class,
					intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			MessageManager.getMessageManager(context.getApplicationContext()).sendNotify(bean);
		}
	}
}
