/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.data;

import android.content.Context;

public class InstallChecker {
	public static boolean isInstalled(String packageName, int version, Context context) {
		return false;
	}
}
