/*
 * User profile response, with profile fields and film, attention and fans counts in data and an
 * isok value at top level.
 */
package com.prisatix.caoying.bean;

public class UserDetailInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public UserDetail data;
	public int isok;

	public static class UserDetail  {
		public String avatar;
		public String nick;
		public String sign;
		public String sex;
		public int film;
		public int attention;
		public int fans;
	}
}
