/*
 * Base for server responses: a numeric status and a message, serializable.
 */
package com.prisatix.caoying.bean;

import java.io.Serializable;

public class BaseInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int status;
	public String message;
}
