/*
 * A TimerTask that fires when a web view load runs too long. It posts its work to the client's
 * timeoutHandler, so the web view is handled on that handler's thread rather than the timer's.
 */
package com.ralnevan.android.jp.widget;

import java.util.TimerTask;

import com.ralnevan.android.utils.Logger;

final class TimeoutTask extends TimerTask {
	final BaseWebViewClient webClient;
	
	TimeoutTask(BaseWebViewClient webClient) {
		super();
		this.webClient = webClient;
	}
	
	@Override
	public final void run() {
		this.webClient.timeoutHandler.post(new Runnable() {
			
			@Override
			public final void run() {
				Logger.d("JPWebViewClient", "Webview loading timeout");
				Logger.v("JPWebViewClient", " in "
						+ webClient.webView.getUrl());
				webClient.webView.stopLoading();
				webClient.finishLoading(webClient.dialogCallback);
				
				// After finishing, the refresh count, load state and timeout flag are reset for
				// the next load.
				webClient.clearRefreshTimes();
				webClient.setLoadState(0);
				webClient.setTimedOut(false);
			}
		});
	}
}
