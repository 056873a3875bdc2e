/*
 * Response whose data is a list of Criticisminfo comment entries.
 */
package com.prisatix.caoying.bean;

import java.util.List;

public class CriticismListInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	public List<Criticisminfo> data;

}
