/*
 * Response carrying a single avatar string in data.
 */
package com.prisatix.caoying.bean;

public class AvatarInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public Avatar data;

	public class Avatar {
		public String avatar;
	}
}
