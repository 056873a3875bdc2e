/*
 * Keeps one SettingManager per process over the app's private preferences file. readSetting picks
 * the typed getter from the default's class, and writeSetting picks the typed putter from the
 * value's class. A key must therefore be read with a default of the type it was written with.
 */
package com.prisatix.caoying.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisatix.caoying.param.GlobalValue;

/**
 * The app's settings store: one SharedPreferences file, values read back with the type of their
 * default.
 */
public class SettingManager {
	/**
	 * Built by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static SettingManager instance;
	private final SharedPreferences preferences;

	private SettingManager(Context context) {
		preferences = context.getSharedPreferences(
				GlobalValue.SharedPreferencesKey.SHAREDPREFERENCESNAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized SettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingManager(context);
		}
		return instance;
	}

	public Object readSetting(String key, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return preferences.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return preferences.getFloat(key, (Float) defaultValue);
		}
		// A null default, like a String one, reads the value as a string.
		return preferences.getString(key, (String) defaultValue);
	}

	public void writeSetting(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Values of any other type are stored as their toString text, and they read back only
			// with a String or null default.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		editor.commit();
	}
}
