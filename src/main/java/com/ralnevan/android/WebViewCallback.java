package com.ralnevan.android;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Callback interface used by CallbackWebViewClient.
 */
public interface WebViewCallback {
	/**
	 * Called with a script message.
	 *
	 * @param scriptName - name of js call.
	 * @param data - data of js call.
	 */
	public void onScriptMessage(String scriptName, String data);

	/**
	 * Called when a URL is about to be loaded. Returns whether the loading
	 * should be overridden.
	 * 
	 * @param url
	 *            : url of the link
	 */
	public boolean shouldOverrideUrl(String url);

	/**
	 * Called when ssl error is found while loading the page.
	 * 
	 * @param view
	 *            : WebView parameter from the WebViewClient
	 * @param handler
	 *            : SslError Handler
	 * @param error
	 *            : SslError
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error);

}
