/*
 * Holds the signed-in user's profile strings in one instance reached through get(); callers fill
 * it with the setters and check isExist before acting for a user.
 */
package com.prisatix.caoying.bean;

import com.prisatix.caoying.utils.TextUtil;

/**
 * The signed-in user, one per process. An empty uid means nobody is signed in.
 */
public class UserInfo {
	/**
	 * Created when the class loads; the fields are plain and not synchronized.
	 */
	private static final UserInfo instance = new UserInfo();
	private String uid;
	private String nick;
	private String avatar;
	private String sign;
	private String sex;
	private String bday;

	public static UserInfo get() {
		return instance;
	}

	public boolean isExist() {
		// A uid that is blank or only whitespace also counts as nobody, since TextUtil.isNull
		// trims first.
		return !TextUtil.isNull(uid);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBday() {
		return bday;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}
}
