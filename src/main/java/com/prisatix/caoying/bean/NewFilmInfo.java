/*
 * Its data is a single FilmInfo, alongside the inherited status and message.
 */
package com.prisatix.caoying.bean;

/**
 * 上传新影评接口解析类
 * 
 */
public class NewFilmInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	public FilmInfo data;

}
