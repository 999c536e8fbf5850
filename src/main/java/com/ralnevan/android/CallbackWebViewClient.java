package com.ralnevan.android;

import android.webkit.WebViewClient;

/**
 * WebViewClient implementation which allows the setting of callback object for
 * interaction.
 */
public abstract class CallbackWebViewClient extends WebViewClient {

	/**
	 * Sets the callback object.
	 * 
	 * @param onScript - name of js call
	 * @param callback - WebViewCallback object.
	 */
	public abstract void setCallback(String onScript, WebViewCallback callback);
}
