/* Stand-in for Umeng social's factory: one service per name, all sharing one configuration. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
	private static final SocializeConfig config = new SocializeConfig();

	public static synchronized UMSocialService getUMSocialService(String name) {
		UMSocialService service = services.get(name);
		if (service == null) {
			service = new UMSocialService();
			services.put(name, service);
		}
		return service;
	}

	public static SocializeConfig getConfig() {
		return config;
	}
}
