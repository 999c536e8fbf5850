/*
 * Sets up a WebView for full-size embedding, with scrollbars hidden, JavaScript and database
 * storage turned on, and page file-chooser requests handled by FileChooserChromeClient.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class BankWebView extends WebView {
	/**
	 * A single shared params object fills the parent in both directions for every instance.
	 */
	static final FrameLayout.LayoutParams fullSizeParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	public BankWebView(Context context) {
		super(context);

		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.setWebChromeClient(new FileChooserChromeClient());
		
		this.setLayoutParams(fullSizeParams);
		this.getSettings().setDatabaseEnabled(true);
		
	}
}
