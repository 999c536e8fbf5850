package com.ralnevan.android.ad.webclient;

import android.webkit.WebView;

import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdListener;

/**
 * Host of an ad web view. The web view clients report loading, navigation, errors and URL
 * decisions through it.
 */
public interface AdWebViewCallback {
	// Each ad view implements these under its own names; a default leads on to the next name for
	// the same thing, and the last one does nothing.
	public default void onBackPressed() {}
	public default RalnevanAdListener getListener() { return getAdListener(); }
	public default void setWebView(WebView webView) {}
	public default void setLoading(boolean loading) {}
	public default RalnevanAd getAd() { return null; }
	public default boolean shouldOverrideUrl(String url) { return false; }
	public default void onWebViewLoaded(WebView view) {}
	public default boolean canGoBack() { return false; }
	public default void onLoadStarted() {}

	public default RalnevanAdListener getAdListener() { return null; }
	public default RalnevanAd getAdView() { return getAd(); }
	public default boolean isAdUrl(String url) { return isAdPage(url); }
	public default boolean isAdPage(String url) { return isIconListUrl(url); }
	public default boolean isIconListUrl(String url) { return shouldOverrideUrl(url); }
	public default void setCanShowAd(boolean ready) { setReady(ready); }
	public default void setReady(boolean ready) {}
	public default boolean isFinished() { return isAdReady(); }
	public default boolean isAdReady() { return isReady(); }
	public default boolean isReady() { return false; }
	/** A load failed or timed out: the view tells the user. */
	public default void handleWebViewError(WebView view) { onNetworkError(view); }
	public default void onNetworkError(WebView view) { onLoadError(view); }
	public default void onLoadError(WebView view) { showNetworkErrorDialog(view); }
	public default void showNetworkErrorDialog(WebView view) {}
	/** No ad came: the view puts its message page in place of the ad. */
	public default void closeWebView(WebView view) { showErrorPage(view); }
	public default void showErrorPage(WebView view) { showNetworkError(view); }
	public default void showNetworkError(WebView view) {}
	/** The page asked to close the ad. */
	public default void dismiss() { closeAd(); }
	public default void closeAd() { cancel(); }
	public default void cancel() { onReset(); }
	public default void onReset() {}
	public default void pageLoaded() { onReloadRequired(); }
	public default void onReloadRequired() { onRetry(); }
	public default void onRetry() { onReloadPending(); }
	public default void onReloadPending() {}
}
