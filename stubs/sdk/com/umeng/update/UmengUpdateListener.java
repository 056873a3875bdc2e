/* Stand-in for Umeng update's listener: status 0 means a new version is offered, 1 none. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
