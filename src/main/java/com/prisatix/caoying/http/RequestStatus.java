/*
 * Holds the integer result code that marks a request as handled normally.
 */
package com.prisatix.caoying.http;

public class RequestStatus {
	/**
	 * 处理结果正常
	 */
	public static final int OK=1;
}
