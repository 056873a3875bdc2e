/* Stand-in for Umeng social's shared configuration: the sign-on handlers by request code. */
package com.umeng.socialize.controller;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequstCode(), handler);
	}

	/** The handler set for this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
