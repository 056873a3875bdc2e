/*
 * Response for one film item, with its author, content, like and collect flags, comment count and
 * a list of comments.
 */
package com.prisatix.caoying.bean;

import java.util.ArrayList;

public class DetailsFilmInfo extends BaseInfo {
	public Data data;

	public class Data {
		public long time;
		public String uid;
		public String nick;
		public String avatar;
		public String content;
		public int like;
		public int islike; // 0表示未喜欢, 1表示已喜欢
		public int iscollect;// 0表示未收藏, 1表示已收藏
		public int fid;
		public int cri;// 总评论数
		public int isok;
		public String filmpic;
		public ArrayList<Criticisminfo> criticismes;

	}
}
