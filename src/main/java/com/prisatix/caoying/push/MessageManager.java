/*
 * Turns a received push item into a custom status-bar notification. sendNotify posts the item to a
 * Handler, which starts an AsyncTask that downloads the logo in the background. The task then
 * calls showAPPNotify with the bitmap, or with null if there is none. Tapping the notification
 * sends a broadcast to ChickPushNewsReceiver; that broadcast carries, as an extra, the
 * ShortCutActivity intent built by gotoDetailForMessage.
 */
package com.prisatix.caoying.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.DateTimeUtil;

/**
 * 接收到推送消息后处理
 * 
 */
public class MessageManager {
	/**
	 * getMessageManager hands out this shared instance, which keeps the context from the first
	 * call; the public constructor still allows separate instances.
	 */
	private static MessageManager selfInstance;
	private Context mContext;
	public static final String HAVE_PUSH = "have_push";
	public MessageManager(Context context) {
		this.mContext = context;
	}

	public static synchronized MessageManager getMessageManager(Context context) {
		if (selfInstance == null) {
			selfInstance = new MessageManager(context);
		}
		return selfInstance;
	}

	public void sendNotify(PushNewsInfo bean) {
		if (bean != null) {
			Message msg = new Message();
			msg.obj = bean;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs this manager; handleMessage runs there and
	 * starts the logo download.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				if (msg.obj instanceof PushNewsInfo) {
					PushNewsInfo bean = (PushNewsInfo) msg.obj;
					NotifiLogoAsyn logoAsyn = new NotifiLogoAsyn();
					logoAsyn.execute(bean);
				}
			}
		}
	};

	int counter = 0;

	public void showAPPNotify(PushNewsInfo bean, Bitmap bitmap) {
		if (bean == null) {
			return;
		}
		try {
			long timeStamp = System.currentTimeMillis();
			// The cast keeps only the low 32 bits of the time. The value serves only as the
			// PendingIntent request code, so each notification gets its own broadcast intent.
			int timeMills = (int) timeStamp;
			
			NotificationManager Nmanager = (NotificationManager) mContext
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// 这个参数是通知提示闪出来的值.
			Notification mNotification = new Notification(R.drawable.notify_icon, bean.title, timeStamp );
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent realIntent = gotoDetailForMessage(mContext, bean);
			Intent intent = new Intent(mContext, ChickPushNewsReceiver.class);
			intent.putExtra("realIntent", realIntent);
			// 设置通知的事件消息这个参数的值
			// 通知栏自定义
			RemoteViews contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.custom_notification);
			if (bitmap != null) {
				contentView.setImageViewBitmap(R.id.notifyImg, bitmap);
			} else {
				contentView.setImageViewBitmap(R.id.notifyImg, BitmapFactory
						.decodeResource(mContext.getResources(), R.drawable.icon));
			}
			// 通知主题标题
			if (bean.title != null && !bean.title.trim().equals("")) {
				contentView.setTextViewText(R.id.notifyTitle,
						bean.title);
			} // 通知内容
			if (bean.content != null && !bean.content.trim().equals("")) {
				contentView.setTextViewText(R.id.notifyContent,
						bean.content);
			}
			// 通知时间
			String time = DateTimeUtil.getSystemDateTime("kk:mm",timeStamp);
			contentView.setTextViewText(R.id.notifyTime, time);
			mNotification.contentView = contentView;
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext,
					timeMills, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			// pushid is the notification id, so a later push with the same pushid replaces this
			// one in the status bar.
			Nmanager.notify(bean.pushid, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNetPageNotify(PushNewsInfo bean) {
		// TODO 网页通知
	}

	/**
	 * Packs the push fields into one Bundle, which is added both as flat extras and under
	 * msgbundle; the receiver reads msgtype and msgId from msgbundle. A null bean gives an empty
	 * bundle, and isPush is always set to have_push.
	 */
	public static Intent gotoDetailForMessage(Context mContext,
			PushNewsInfo bean) {
		Intent intent = new Intent();
		intent.setClass(mContext, ShortCutActivity.class);
		Bundle bundle = new Bundle();
		if (bean != null) {
			bundle.putInt("msgtype",
					bean.type);
			bundle.putString("title", bean.title);
			bundle.putInt("fid", bean.fid);
			bundle.putString("neturl", bean.url);
			bundle.putString("msgId", bean.msgId);
			bundle.putInt("pushid", bean.pushid);
		}
		intent.putExtras(bundle);
		intent.putExtra("msgbundle", bundle);
		intent.putExtra("isPush",HAVE_PUSH );
		return intent;
	}

	/**
	 * The item is stored in a field during doInBackground so that onPostExecute, on the main
	 * thread, can pass it to showAPPNotify.
	 */
	class NotifiLogoAsyn extends AsyncTask<PushNewsInfo, Void, Bitmap> {
		PushNewsInfo bean;

		@Override
		protected Bitmap doInBackground(PushNewsInfo... params) {
			bean = params[0];
			return BitmapUtils.getBitmap2Request(bean.logo);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			showAPPNotify(bean, result);
		}
	}
}
