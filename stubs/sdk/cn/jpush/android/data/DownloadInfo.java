/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.data;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
	public boolean autoResume;
	public String messageId;
	public String title;
	public String statusText;
	public int downloadStatus;
	public boolean skipDownload;
	public boolean needReport;

	public boolean isBackground() {
		return false;
	}

	public boolean isApk() {
		return false;
	}

	public boolean isSilent() {
		return false;
	}

	public boolean isResource() {
		return false;
	}

	public String getFilePath() {
		return null;
	}
}
