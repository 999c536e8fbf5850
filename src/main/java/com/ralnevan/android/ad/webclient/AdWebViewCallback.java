package com.ralnevan.android.ad.webclient;

import android.webkit.WebView;

import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdListener;

/**
 * Host of an ad web view. The web view clients report loading, navigation, errors and URL
 * decisions through it.
 */
public interface AdWebViewCallback {
	
	public void onBackPressed();
	public RalnevanAdListener getListener();
	public void setWebView(WebView webView);
	public void setLoading(boolean loading);
	public RalnevanAd getAd();
	public boolean shouldOverrideUrl(String url);
	public void onWebViewLoaded(WebView view);
	public boolean canGoBack();
	public void onLoadStarted();
}
