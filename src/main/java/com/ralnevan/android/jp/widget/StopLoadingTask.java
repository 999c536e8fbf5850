/*
 * A Runnable that stops the current page load in the client's web view when run.
 */
package com.ralnevan.android.jp.widget;

final class StopLoadingTask implements Runnable {
	final BaseWebViewClient webClient;
	
	StopLoadingTask(BaseWebViewClient webClient) {
		super();
		this.webClient = webClient;
	}
	
	@Override
	public final void run() {
		this.webClient.webView.stopLoading();
	}
}
