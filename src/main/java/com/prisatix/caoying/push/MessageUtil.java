/*
 * Parses a push message string: the first character gives the type, and the text after the first #
 * gives the value.
 */
package com.prisatix.caoying.push;

import java.util.regex.Pattern;

public class MessageUtil {
	/**
	 * Returns -1 for null, blank or non-digit input, e.g. 3#abc gives 3.
	 */
	public static int getPushType(String message){
		int type = -1;
		if(message!=null && !message.trim().equals("")){
			message = message.trim();
			if(message.length()==1){
				if(isNumeric(message)){
					type = new Integer(message);
				}
			}else{
				String s1 = message.substring(0, 1);
				if(isNumeric(s1)){
					type = new Integer(s1);
				}
			}
		}
		return type;
	}
	public static String getPushValue(String message){
		String TAG = "#";
		String param = "";
		if(message!=null && !message.trim().equals("")){
			message = message.trim();
			int leng =message.length();
			if(leng>2){
				// With no #, indexOf returns -1, so the whole trimmed message is returned.
				// Messages of two characters or fewer give an empty string.
				param = message.substring(message.indexOf(TAG)+1, leng);
				param = param.trim();
			}
		}
		return param;
	}
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
