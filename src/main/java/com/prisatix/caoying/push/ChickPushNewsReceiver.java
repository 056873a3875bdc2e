/*
 * Handles a tap on a push notification. It unwraps the intent that MessageManager packed into the
 * broadcast and picks the screen to open from the message type. It then starts that screen and
 * reports the opening to JPush with the message id.
 */
package com.prisatix.caoying.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.activity.WebPageActivity;
import com.prisatix.caoying.param.GlobalValue.Push;
import com.prisatix.caoying.utils.SetActivityUtil;
import com.prisatix.caoying.utils.SystemUtil;

/**
 * 点击 新闻推送消息后跳转到新闻详细新页面
 *
 */
public class ChickPushNewsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		Intent realIntent = intent.getParcelableExtra("realIntent");
		// A broadcast receiver's context is not an activity, so the new-task flag is required to
		// start an activity from here.
		realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These defaults stay when msgbundle is missing; with -1 the switch below opens nothing.
		int msgtype = -1;
		String msgId = "";
		Bundle bundle = realIntent.getBundleExtra("msgbundle");
		if(bundle!=null){
			msgtype = bundle.getInt("msgtype");
			msgId = bundle.getString("msgId");
		}
		Activity topActivity = SetActivityUtil.getActivity();
		boolean isTop = SystemUtil.isTopActivity(topActivity);
		// When the tracked activity is on top, type 0 opens details and type 1 opens a web page,
		// and any other type opens nothing. Otherwise ShortCutActivity is started with the same
		// extras.
		if(isTop){
			switch (msgtype) {
			case Push.TYPE_APP:
				realIntent.setClass(context, DetailsActivity.class);
				realIntent.putExtra("isPush", "");
				context.startActivity(realIntent);
				break;
			case Push.TYPE_WEB:
				realIntent.setClass(context, WebPageActivity.class);
				realIntent.putExtra("isPush", "");
				context.startActivity(realIntent);
				break;
			default:
				break;
			}
		}else{
			realIntent.setClass(context, ShortCutActivity.class);
			context.startActivity(realIntent);
		}
		  JPushInterface.reportNotificationOpened(context, msgId);// 上报通知已打开
	}
}
