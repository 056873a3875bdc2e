package com.prisatix.caoying.bean;

/**
 * App.exitAccount swaps MainActivity's copy for an empty one whose data fields are all 0.
 */
public class MineInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	public Mine data;

	// Field names match the keys of the server's JSON response
	public static class Mine {
		public int a;
		public int b;
		public int c;
		public int d;
		public int e;

	}
}
