package com.ralnevan.android.jp.widget;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ralnevan.android.WebViewListener;

/**
 * Ignores requests, never overrides url loading, and cancels every SSL error, so such pages do not
 * load.
 */
public class SslCancellingClient implements WebViewListener {
		@Override
		public void onRequest(String url, String userAgent) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(String url) {
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
}
