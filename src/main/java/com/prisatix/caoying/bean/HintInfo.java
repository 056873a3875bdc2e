/*
 * Notice list response; TYPE_LOVE (0) and TYPE_DISCUSS (1) name type codes for a like and a
 * comment.
 */
package com.prisatix.caoying.bean;

import java.util.ArrayList;

/**
 * 通知数据
 */
public class HintInfo extends BaseInfo {
	public static final int TYPE_LOVE = 0;// 作品喜欢
	public static final int TYPE_DISCUSS = 1;// 作品评论

	public ArrayList<Data> data;

	public class Data {
		public int mid;
		public String uid;
		public String nick;
		public String avatar;
		public long time;
		public int type;
		public int fid;
	}
}
