/*
 * Plain field holder for one push item, which MessageManager reads to build the notification and
 * its tap intent.
 */
package com.prisatix.caoying.push;

/**
 * 推送的新闻
 */
public class PushNewsInfo {
	public String logo;//新闻的图片
	public String title;
	public String content;
	public String pubtime;
	public String msgId;
	public int fid;
	public int type;
	public String url;
	public int testvcode;
	/** 通知的ID */
	public int pushid; 
}
