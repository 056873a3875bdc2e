/*
 * Response whose data is a list of FilmInfo items.
 */
package com.prisatix.caoying.bean;

import java.util.List;

public class FilmListInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public List<FilmInfo> data;

}
