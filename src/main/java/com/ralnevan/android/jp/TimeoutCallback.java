/*
 * Runs when a web view's load exceeds its timeout: it logs the page address and reports a code 500
 * timeout error to LoginController.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.jp.widget.Callback;
import com.ralnevan.android.utils.Logger;

final class TimeoutCallback implements Callback {

	final WebViewHolder holder;
	final JPLoginDialog owner;

	TimeoutCallback(final JPLoginDialog owner, final WebViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public final void onComplete() {
		// Falls back to an empty string when the holder has no web view, so the log line never
		// reads a null view.
		final String accessedUrl = this.holder.webView != null ? this.holder.webView
				.getUrl() : "";

		Logger.error("JPLoginDialog", "WebView is timeout!");
		Logger.verbose("JPLoginDialog", " in " + accessedUrl);

		final com.ralnevan.android.Error error = new com.ralnevan.android.Error();
		error.setCode(500);
		error.setDescription("Error.  Request timeout.");

		// The report is sent only when the holder has a client.
		if (this.holder.client != null) {
			LoginWebViewClient.reportError(error);
		}
	}
}
