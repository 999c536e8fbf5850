/*
 * Passes a ConfirmCallback confirmation on to a Callback.
 */
package com.ralnevan.android.jp.widget;

import com.ralnevan.android.ConfirmCallback;

final class ConfirmCallbackAdapter implements ConfirmCallback {
	final BaseWebViewClient webClient;
	final Callback callback;
	
	ConfirmCallbackAdapter(BaseWebViewClient webClient, Callback callback) {
		super();
		this.webClient = webClient;
		this.callback = callback;
	}
	
	/**
	 * With a null callback, confirming does nothing.
	 */
	@Override
	public final void onConfirm() {
		if(null != this.callback) {
			this.callback.onComplete();
		}
	}
}
