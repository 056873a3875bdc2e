/*
 * Response listing users, each with avatar, uid, nick, sign and an isok value.
 */
package com.prisatix.caoying.bean;

import java.util.ArrayList;

public class FocusInfo extends BaseInfo {

	public ArrayList<Data> data;

	public class Data {
		public String avatar;
		public String uid;
		public String nick;
		public String sign;
		public int isok;
	}
}
