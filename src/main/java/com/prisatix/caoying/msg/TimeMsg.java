/*
 * Formats a millisecond timestamp as month-day and 24-hour hour:minute text through SystemUtil.
 */
package com.prisatix.caoying.msg;

import com.prisatix.caoying.utils.SystemUtil;

public class TimeMsg {
	 public static String getTime(long currentTime){
		return SystemUtil.getSystemDateTime("MM-dd HH:mm", currentTime);
	}
}
