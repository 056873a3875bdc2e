/*
 * Shows one web page in a WebView, loading the URL passed as the "neturl" intent extra.
 */
package com.prisatix.caoying.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisatix.caoying.R;

/**
 * Shows the web page of a push of type 1 (the "neturl" extra).
 */
public class WebPageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}

	@Override
	protected void initView() {
		WebView webView = getView(R.id.webView);
		// With a WebViewClient set, links followed from the page load in this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("neturl"));
	}
}
