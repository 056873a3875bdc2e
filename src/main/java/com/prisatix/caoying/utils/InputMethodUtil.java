/*
 * Hides or shows the soft keyboard through the system InputMethodManager. hideKeyboard uses the
 * EditText only for its window token. show toggles the keyboard, so it hides it if it is already
 * visible.
 */
package com.prisatix.caoying.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

	/** 隐藏输入法 */
	public static void hideKeyboard(Context context, EditText edit) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(edit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 显示键盘 */
	public static void show(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
