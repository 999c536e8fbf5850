/*
 * Pairs one web view with its login client; the dialog fills both public fields right after
 * creating each holder.
 */
package com.ralnevan.android.jp;

import android.webkit.WebView;

final class WebViewHolder {

	public LoginWebViewClient client;
	final JPLoginDialog owner;
	public WebView webView;

	WebViewHolder(final JPLoginDialog owner) {
		this.owner = owner;
	}
}
