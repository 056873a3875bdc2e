/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.data;

public class ApkDownloadInfo extends DownloadInfo {
	public boolean hasLabel;
	public String label;
	public String packageName;
	public String targetPackage;
	public int targetVersion;
	public boolean notifyOnComplete;
	public boolean autoInstall;
}
