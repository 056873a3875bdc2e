/*
 * Runs download requests, each carried as a serialized DownloadInfo extra, and keeps their
 * notification-bar progress and results up to date. onHandleIntent checks the task and external
 * storage, then adds it to the static pendingDownloads queue. checkForeground may post a starting
 * progress notification, and the task is then handed to a TimeoutTask with a ResultCallback. After
 * a download ends, the static helpers showResultNotification and handleDownloadComplete use the
 * service's notificationManager and showNotification. dispatchPending restarts queued tasks that
 * allow auto-resume, and the string table built in the static initializer supplies extra keys,
 * messages and resource names throughout.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.AppResources;
import cn.jpush.android.api.PushNotifier;
import cn.jpush.android.data.ApkDownloadInfo;
import cn.jpush.android.data.DataReporter;
import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.data.InstallChecker;
import cn.jpush.android.util.DownloadUtil;
import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载服务。用于接收下载服务请求，提供下载服务。并维护下载过程中的通知栏显示。
 */
public class DownloadService extends IntentService {

	 /**
	  * Holds the 22 entries filled by the static initializer; every method reads its keys,
	  * messages and resource names by index, so those indices must stay in step with the
	  * initializer's order.
	  */
	 static final String[] strings;
	  /**
	   * Built on the first updateProgress call that has a custom layout, with the title and icon
	   * set only then; later calls change only the text and the progress bar.
	   */
	  private RemoteViews remoteViews;
	    /**
	     * These ids are resolved in onCreate; a layoutId of 0 or null makes updateProgress use the
	     * standard notification content instead of remoteViews.
	     */
	    private Integer titleViewId = 0;
	    private Integer progressViewId = 0;
	    private Integer iconViewId = 0;
	    private Integer textViewId = 0;
	    private Integer layoutId = 0;
	    
	/**
	 * 用语传递参数的Bundle
	 */
	private static Bundle sharedBundle = null;

	/**
	 * 此下载服务的Handler，用于处理和传递所有与下载有关的行为<br/>
	 * 
	 * @see MessageHandler
	 */
	Handler handler = null;

	/**
	 * Notification管理器，用语管理所有通知
	 */
	NotificationManager notificationManager = null;

	/**
	 * 待处理的下载任务队列
	 */
	public static ConcurrentLinkedQueue<DownloadInfo> pendingDownloads;
	/**
	 * Created on the first updateProgress call and reused afterwards, so later progress updates
	 * only refresh its content.
	 */
	private Notification notification = null;
	/**
	 * Set from each incoming intent, so it always holds the task onHandleIntent is currently
	 * processing.
	 */
	DownloadInfo task;
	private DownloadHandler downloadHandler;

	public DownloadService() {
		// The name comes from the string table, which the static initializer fills before any
		// instance can be built.
		super(strings[0]);
		handler = new MessageHandler(this);
	}

	/**
	 * 分派下载任务。执行下载失败后，未执行的任务列表
	 * 
	 * @param context
	 */
	public static void dispatchPending(final Context context) {
		// The size is read before draining, so it reflects the queue as it was on entry.
		final int size = pendingDownloads.size();
		new StringBuilder(strings[1]).append(size).toString();
		Logger.debug();
		final ArrayList<DownloadInfo> tempPending = new ArrayList<DownloadInfo>();
		// Drains the queue: auto-resume tasks are restarted through ServiceInterface.startDownload
		// and the rest are held in tempPending. Re-offering them inside the loop would let poll
		// return them again and the loop would never end.
		while (true) {
			final DownloadInfo tempTask = pendingDownloads.poll();
			if (tempTask == null)
				break;

			if (tempTask.autoResume) {
				new StringBuilder(strings[2]).append(tempTask.messageId).toString();
				Logger.debug();
				ServiceInterface.startDownload(context, tempTask);
			} else {
				Logger.verbose();
				tempPending.add(tempTask);
			}
		}

		// Tasks that were not restarted go back into the queue, so hasPending still counts them.
		for (final DownloadInfo task : tempPending) {
			pendingDownloads.offer(task);
		}
	}

	/**
	 * Percentage is current over total times 100, truncated: 350 of 1000 gives 35. With total 0,
	 * as checkForeground passes, 0/0f is NaN and the int cast yields 0; msg then keeps only its
	 * base text because the total > 0 guard skips the number.
	 */
	final void updateProgress(final DownloadInfo task, final int id,
			final long current, final long total) {
		// The first call builds an ongoing notification (flag 2) with the system download icon and
		// the lights default (4). 0x08000000 is PendingIntent.FLAG_UPDATE_CURRENT, so the request
		// code id reuses and refreshes one pending intent.
		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = 2;
			notification.defaults = 4;
			final Intent emptyIntent = new Intent();
			final PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), id, emptyIntent, 0x08000000);

			notification.contentIntent = contentIntent;
		}
		final String title = task.title;
		String msg = strings[13];
		final int progress = (int) (current / (float) total * 100);
		if (total > 0L) {
			msg = msg + progress + "";
		}

		// The custom layout is used only when onCreate resolved a positive layout id; otherwise
		// setLatestEventInfo supplies title and msg.
		if(layoutId != null && layoutId.intValue() > 0) {
			if(remoteViews == null) {
        remoteViews = new RemoteViews(
            getPackageName(), layoutId);
        remoteViews.setTextViewText(titleViewId, title);
        remoteViews.setImageViewResource(iconViewId, AppResources.notificationIcon);
      }
      remoteViews.setTextViewText(textViewId, progress + "");
      remoteViews.setProgressBar(progressViewId, 100, progress, false);
      
     notification.contentView = remoteViews;
    } else {
      Intent emptyIntent = new Intent();
      PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, emptyIntent, 0x08000000);
      notification.setLatestEventInfo(DownloadService.this, title,
          msg, contentIntent);
    }
		// Posting under the same id replaces the earlier progress entry rather than adding one.
		notificationManager.notify(id, notification);
	}

	/**
	 * Builds the completion notification. A non-APK task, or one whose app is already installed,
	 * gets its tap intent from DownloadUtil.createIntent. Otherwise the intent targets
	 * PushReceiver with the task attached, and statusText depends on whether the download ran in
	 * the background.
	 */
	final void showNotification(DownloadInfo task, boolean apkExist) {

		 boolean isBackgroundDownload = task.isBackground(); 
		 boolean isSilentForground = false;
		 Intent emptyIntent = null;
		 if (!task.isApk() || apkExist) {
			 emptyIntent = DownloadUtil.createIntent(getApplicationContext(), task, false);
		 } else {
			 isSilentForground = true;
			 emptyIntent = new Intent();
			 emptyIntent.putExtra(strings[6], task);
			 emptyIntent.setClass(getApplicationContext(), PushReceiver.class);
			 emptyIntent.setAction(strings[11]);
			 if(task.isBackground()) {
				 task.statusText = strings[12];
			 } else {
				 task.statusText = strings[10];
			 }
		 }
		 
		 // Passes 0 as the second argument, whereas onHandleIntent passes 1 when it picks the
		 // progress notification id.
		 int notificationId = PushNotifier.getNotificationId(task, 0);

		 Notification notification_1 = PushNotifier.createNotification(getApplicationContext(),
					notificationId, emptyIntent, task, isBackgroundDownload, isSilentForground);
		 
		 // When PushNotifier builds no notification, only an error is logged and nothing is
		 // posted.
		 if(notification_1 != null) {
			 notificationManager.notify(notificationId, notification_1);
		 } else {
			 Logger.error();
		 }
	}

	/**
	 * 根据下载结果码显示结果通知；可重试时点击通知重新启动下载
	 */
	static void showResultNotification(DownloadService service, int notificationId,
			DownloadInfo task, int resultCode) {
		// Result code 0 and silent tasks show nothing. Codes 2 and 3 get their own messages with
		// flags 4, code 1 uses flags 2, and any other code returns without posting.
		if (resultCode != 0 && !task.isSilent()) {
			int flags = 4;
			String msg;
			if (2 == resultCode) {
				msg = strings[7];
			} else if (3 == resultCode) {
				msg = strings[8];
			} else {
				if (1 != resultCode) {
					return;
				}
				msg = strings[9];
				flags = 2;
			}
			String title = task.title;
			Intent intent = new Intent();
			// For retryable codes the tap intent targets this service, with the task reset to
			// downloadStatus -1 so onHandleIntent runs it again; otherwise the intent has no
			// target.
			if (TimeoutTask.canRetry(resultCode)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				task.downloadStatus = -1;
				intent.putExtra(strings[6], task);
			}
			Notification resultNotification = new Notification();
			resultNotification.icon = android.R.drawable.stat_sys_download_done;
			resultNotification.when = System.currentTimeMillis();
			resultNotification.flags = flags;
			// The service pending intent is keyed by notificationId and uses FLAG_UPDATE_CURRENT,
			// so a repeated result for the same id refreshes the extras.
			PendingIntent pendingIntent = PendingIntent.getService(service, notificationId, intent, 0x08000000);
			resultNotification.setLatestEventInfo(service.getApplicationContext(), title, msg, pendingIntent);
			service.notificationManager.notify(notificationId, resultNotification);
		}
	}

	/**
	 * 下载完成后的处理：上报、显示通知或安装
	 */
	static void handleDownloadComplete(DownloadService service, DownloadInfo task) {
		// Silent tasks skip reporting and notifications and open the downloaded file directly.
		if (task.isSilent()) {
			DownloadUtil.openDownloaded(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			// The APK branch needs a non-empty path, because the archive is parsed from that file.
			if (task.isApk() && !TextUtils.isEmpty(filePath)) {
				ApkDownloadInfo apkInfo = (ApkDownloadInfo) task;
				String label = apkInfo.hasLabel ? apkInfo.label : strings[4];
				PackageInfo info = null;
				try {
					// If parsing throws, the exception is logged, info stays null and the reported
					// package name starts empty.
					info = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
				} catch (Exception e) {
					Logger.exception();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				// If the archive gives "" and apkInfo.packageName is "a.b", then "a.b" is
				// reported; a name read from the archive always wins over the stored one.
				DataReporter.report(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apkInfo.packageName) ? apkInfo.packageName : packageName, label);
				// An app already installed at the target version gets the notification with
				// apkExist true. Otherwise notifyOnComplete and autoInstall each act
				// independently, so both may run, and with neither set only a log line is written.
				if (InstallChecker.isInstalled(apkInfo.targetPackage, apkInfo.targetVersion, service.getApplicationContext())) {
					service.showNotification(task, true);
				} else {
					if (apkInfo.notifyOnComplete) {
						service.showNotification(task, false);
					}
					if (apkInfo.autoInstall) {
						DownloadUtil.installApk(service.getApplicationContext(), filePath);
					}
					if (!apkInfo.notifyOnComplete && !apkInfo.autoInstall) {
						Logger.debug();
					}
				}
			} else if (task.isResource() && !TextUtils.isEmpty(filePath)) {
				// A resource task with a file path gets the same completion notification; any
				// other case only logs the path.
				service.showNotification(task, false);
			} else {
				new StringBuilder(strings[3]).append(filePath).toString();
				Logger.debug();
			}
		}
	}

	public static boolean hasPending() {
		// True while any task is queued, including tasks that dispatchPending put back.
		return pendingDownloads.size() > 0;
	}

	@Override
	public void onCreate() {
		Logger.debug();
		super.onCreate();
		this.downloadHandler = new DownloadHandler(this, getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(strings[17]);
		// sharedBundle is static, so the first instance creates it and later instances reuse it;
		// every TimeoutTask receives this same bundle.
		if (sharedBundle == null) {
			sharedBundle = new Bundle();
		}
		try{
		    // Ids are looked up only while layoutId is still 0. A key missing from the returned
		    // map gives null, which updateProgress checks for layoutId, and an exception here
		    // leaves the ids at 0.
		    if (layoutId == 0) {
	        final HashMap<String, Integer> 
	          map = PushNotifier.getResourceIds(
	              strings[18], 
	              new String[] { strings[19] });
	        if(map.size() > 0) {
	          layoutId = map.get(strings[19]);
	        }
	        final HashMap<String, Integer> tempMap = PushNotifier.getResourceIds(
	            strings[21], 
	            new String[] {strings[16], strings[15], strings[14], strings[20]});
	        if(tempMap.size() > 0) {
	          titleViewId = tempMap.get(strings[16]);
	          progressViewId = tempMap.get(strings[15]);
	          iconViewId = tempMap.get(strings[14]);
	          textViewId = tempMap.get(strings[20]);
	        } 
	      }
		} catch(final Exception e) {
		  Logger.exception();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		Logger.debug();
		// Runs on the IntentService worker thread, one intent at a time, so each call replaces the
		// task field before it is used.
		task = (DownloadInfo) intent.getSerializableExtra(strings[6]);
		if (task == null) {
			Logger.warn();
			return;
		}
		final String sdCardStatus = Environment.getExternalStorageState();
		// If the external storage state differs from strings[5], message 0 goes to downloadHandler
		// and the request stops before it is queued.
		if (!sdCardStatus.equals(strings[5])) {
			Logger.warn();
			downloadHandler.sendEmptyMessage(0);
			return;
		}

		if (task.skipDownload) {
			Logger.debug();
			return;
		}

		if (task.needReport) {
			// Tasks that ask for it report status 1012 before the download starts.
			ServiceInterface.reportStatus(task.messageId, 1012, this);
		}

		// The contains check, which relies on DownloadInfo's equals, keeps a re-sent task from
		// being queued twice.
		if (!pendingDownloads.contains(task)) {
			pendingDownloads.offer(task);
		}

		final int notificationId = PushNotifier.getNotificationId(task, 1);
		// Also posts the 0% progress notification for an APK that is not yet installed.
		final boolean sendForegroundState = checkForeground(task, notificationId, this);
		// Lowers the worker thread priority for the rest of this download.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// The last argument works out to 10000 / 10 * 3 = 3000. The callback carries the
		// foreground flag and the notification id used for progress.
		new TimeoutTask(this, task, sharedBundle, new ResultCallback(this, sendForegroundState, notificationId),
				10000 / 10 * 3);
	}

	private boolean checkForeground(final DownloadInfo task, final int notificationId, final Context context) {
		// Silent tasks count as foreground and show no notification. For an APK the result is true
		// when the target is installed at its version; otherwise it depends only on isResource().
		if (task.isSilent()) {
			return true;
		}
		boolean apkExist = false;
		if (task.isApk()) {
			final ApkDownloadInfo apkInfo = (ApkDownloadInfo) task;
			apkExist = InstallChecker.isInstalled(apkInfo.targetPackage, apkInfo.targetVersion, this);
			if (!apkExist) {
				updateProgress(task, notificationId, 0, 0);
			}
		}
		return apkExist || task.isResource();
	}

	// 初始化字符串表
	static{
        // Each pass of the labelled loop turns result into a char array and XORs each char with a
        // key chosen by its position mod 5. It then interns the text and stores it at index k.
        String result = "";
        int d = -1;
        String []strings1 = new String[22];
        int k = 0;
L:         for(; ;){
            char []cs = result.toCharArray();
            int i = 0;
            int j = cs.length;
            boolean flag = j > 1;
            for(;;){
                if (!flag)
                {
                    int l = j;
                    j = i;
                    char []cs1 = cs;
                    for (;;)
                    {
                        char c = cs1[i];
                        char c2 = '>';
                        switch (j % 5)
                        {
                        default:
                            break;

                        case 0:
                            c2 = '\030';
                            break;

                        case 1:
                            c2 = '.';
                            break;

                        case 2:
                            c2 = 'L';
                            break;

                        case 3:
                            break;
                        }
                        cs1[i] = (char)(c2 ^ c);
                        j++;
                        i = j;
                        j = l;
                        if (l != 0)
                        {
                            break;
                        }
                        cs1 = cs;
                        j = i;
                        i = l;
                    }
                    flag = true;
                } else {
                    if(j > i) {
                        flag = false;
                        continue;
                    }
                    result = new String(cs).intern();
                    // The first pass (d = -1) takes the default branch, which stores index 0 and
                    // sets k to 1 and d to 0. Each later case stores index k and moves both on by
                    // one, and d = 20 stores index 21 and leaves the loop, so slots 0 to 21 are
                    // each written once, in order.
                    switch(d){
                    case 0:
                        strings1[k] = result;
                        k = 2;
                        result = "";
                        d = 1;
                        continue L;
                    case 1:
                        strings1[k] = result;
                        k = 3;
                        result = "";
                        d = 2;
                        continue L;
                    case 2:
                        strings1[k] = result;
                        k = 4;
                        result = "";
                        d = 3;
                        continue L;
                    case 3:
                        strings1[k] = result;
                        k = 5;
                        result = "";
                        d = 4;
                        continue L;
                    case 4:
                        strings1[k] = result;
                        k = 6;
                        result = "";
                        d = 5;
                        continue L;
                    case 5:
                        strings1[k] = result;
                        k = 7;
                        result = "";
                        d = 6;
                        continue L;
                    case 6:
                        strings1[k] = result;
                        k = 8;
                        result = "";
                        d = 7;
                        continue L;
                    case 7:
                        strings1[k] = result;
                        k = 9;
                        result = "";
                        d = 8;
                        continue L;
                    case 8:
                        strings1[k] = result;
                        k = 10;
                        result = "";
                        d = 9;
                        continue L;
                    case 9:
                        strings1[k] = result;
                        k = 11;
                        result = "";
                        d = 10;
                        continue L;
                    case 10:
                        strings1[k] = result;
                        k = 12;
                        result = "";
                        d = 11;
                        continue L;
                    case 11:
                        strings1[k] = result;
                        k = 13;
                        result = "";
                        d = 12;
                        continue L;
                    case 12:
                        strings1[k] = result;
                        k = 14;
                        result = "";
                        d = 13;
                        continue L;
                    case 13:
                        strings1[k] = result;
                        k = 15;
                        result = "";
                        d = 14;
                        continue L;
                    case 14:
                        strings1[k] = result;
                        k = 16;
                        result = "";
                        d = 15;
                        continue L;
                    case 15:
                        strings1[k] = result;
                        k = 17;
                        result = "";
                        d = 16;
                        continue L;
                    case 16:
                        strings1[k] = result;
                        k = 18;
                        result = "";
                        d = 17;
                        continue L;
                    case 17:
                        strings1[k] = result;
                        k = 19;
                        result = "";
                        d = 18;
                        continue L;
                    case 18:
                        strings1[k] = result;
                        k = 20;
                        result = "";
                        d = 19;
                        continue L;
                    case 19:
                        strings1[k] = result;
                        k = 21;
                        result = "";
                        d = 20;
                        continue L;
                    case 20:
                        strings1[k] = result;
                        break L;
                    default:
                        strings1[k] = result;
                    }
                    k = 1;
                    result = "";
                    d = 0;
                    continue L;
                }
            }
        }
        // The table and pendingDownloads are both set here, so they exist before any constructor
        // or static method uses them.
        strings = strings1;
        pendingDownloads = new ConcurrentLinkedQueue<DownloadInfo>();
    }
}
