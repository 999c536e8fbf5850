/*
 * A WebViewCallback whose handlers are empty by default. The two final methods forward the
 * callback's names to onReceivedError and shouldOverrideUrlLoading, and every SSL error cancels
 * the load.
 */
package com.ralnevan.android.jp.widget;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ralnevan.android.WebViewCallback;

public class SslCancellingClient implements WebViewCallback {
		public void onRequest(String url, String userAgent) {
		}

		public boolean shouldOverrideUrlLoading(String url) {
			// Returning false by default means no URL is taken over here.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		/**
		 * The page could not be loaded.
		 */
		public void onReceivedError(String failingUrl, String description) {
		}

		// The web view client reports through WebViewCallback's names.

		@Override
		public final void onScriptMessage(String description, String failingUrl) {
			// The arguments arrive as (description, failingUrl) and are swapped to match
			// onReceivedError.
			onReceivedError(failingUrl, description);
		}

		@Override
		public final boolean shouldOverrideUrl(String url) {
			return shouldOverrideUrlLoading(url);
		}
}
