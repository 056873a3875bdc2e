/* Stand-in for Umeng update's answer: the offered version. */
package com.umeng.update;

public class UpdateResponse {
	public String version;
}
