/*
 * Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): the update service answers "no
 * update" (status 1) unless a test's own call to offerVersion set a version, which then reaches the
 * listener with status 0.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static String offeredVersion;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void offerVersion(String version) {
		offeredVersion = version;
	}

	public static void update(Context context) {
		if (listener == null) {
			return;
		}
		if (offeredVersion == null) {
			listener.onUpdateReturned(1, null);
		} else {
			UpdateResponse response = new UpdateResponse();
			response.version = offeredVersion;
			listener.onUpdateReturned(0, response);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage("v" + response.version)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
