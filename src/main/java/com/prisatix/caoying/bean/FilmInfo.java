/*
 * One film item, with the same fields as DetailsFilmInfo.Data.
 */
package com.prisatix.caoying.bean;

import java.util.ArrayList;

public class FilmInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	public int fid;
	public long time;
	public String uid;
	public String nick;
	public String avatar;
	public String content;
	public String filmpic;
	public int cri;
	public int like;
	public int islike;
	public int iscollect;
	public int isok;
	public ArrayList<Criticisminfo> criticismes;

	/**
	 * Only fid is compared, and a null argument throws NullPointerException.
	 */
	public boolean equals(FilmInfo obj) {
		return this.fid == obj.fid;

	}
}
