/*
 * A Runnable that, when run, loads url into the web view held by the given BaseWebViewClient.
 */
package com.ralnevan.android.jp.widget;

final class LoadUrlTask implements Runnable {
	final BaseWebViewClient webClient;
	final String url;
	
	LoadUrlTask(BaseWebViewClient webClient, String url) {
		super();
		this.webClient = webClient;
		this.url = url;
	}
	
	@Override
	public final void run() {
		this.webClient.webView.loadUrl(this.url);
	}
}
