/*
 * Sends every POST through one shared AsyncHttpClient, prefixing the endpoint name with
 * BASE_HTTP_URL. The reply goes asynchronously to the caller's handler. STATUS_OK is compared with
 * the status field of the parsed JSON body, not with the HTTP code.
 */
package com.prisatix.caoying.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public final class HttpUtils {

	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static final int CONNECTTIMEOUT = 30 * 1000;
	public static final String BASE_HTTP_URL = "http://app-server.example:8090/slot/";
	public static final int STATUS_OK = 1;

	public static void post(String url, RequestParams params,
			ResponseHandlerInterface responseHandlerInterface) {
		// Both timeouts are set again on every call, to 30 000 ms.
		client.setConnectTimeout(CONNECTTIMEOUT);
		client.setResponseTimeout(CONNECTTIMEOUT);
		client.post(BASE_HTTP_URL + url, params,
				responseHandlerInterface);
	}

}
