/*
 * Stand-in for Umeng online config (com.umeng.onlineconfig.OnlineConfigAgent): the online
 * parameters are a map that starts empty; only a test's own call to putConfigParam fills it.
 */
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();
	private final Map<String, String> params = new HashMap<String, String>();

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void updateOnlineConfig(Context context) {
	}

	/** The parameter's value, or "" when it was never set. */
	public String getConfigParams(Context context, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	public void putConfigParam(String key, String value) {
		params.put(key, value);
	}
}
