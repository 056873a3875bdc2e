/*
 * Converts between JSON text and objects with one lazily created Gson. Parsing logs the raw input
 * and returns null on any failure. Serializing null gives "".
 */
package com.prisatix.caoying.utils;

import com.google.gson.Gson;

public class JsonUtil {
	private static Gson gson = null;

	/**
	 * 将jsonStr转换成javabean对象
	 */
	public static <T> T parseJStr2Object(Class<T> clazz, String jstr) {
		T bean = null;
		if (gson == null) {
			gson = new Gson();
		}
		try {
			LogUtils.e(jstr);
			bean = gson.fromJson(jstr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 将javabean对象转换成json字符串
	 */
	public static String parseObject2Str(Object object) {
		if (gson == null) {
			gson = new Gson();
		}
		return object == null ? "" : gson.toJson(object);
	}
}
