/*
 * Login response carrying the user's uid, nick, avatar, sign, sex and birthday in data.
 */
package com.prisatix.caoying.bean;

public class LoginInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public Login data;

	public class Login  {
		public String uid;
		public String nick;
		public String avatar;
		public String sign; // 个性签名
		public String sex;
		public String bday; // 用户生日
	}
}
