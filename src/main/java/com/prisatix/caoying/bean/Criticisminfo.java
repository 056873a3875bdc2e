/*
 * One comment entry, which also inherits status and message from BaseInfo.
 */
package com.prisatix.caoying.bean;

public class Criticisminfo extends BaseInfo {
	public String uid;
	public String nick;
	public String avatar;
	public String content;
	public int cid;
	public long time;
	public String replynick;
}
