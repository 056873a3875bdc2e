/* Stand-in for a Umeng feedback reply. */
package com.umeng.fb.model;

public class Reply {
	public String content;
}
