package com.ralnevan.android;

/**
 * Options for controlling the behavior of WebDialogController.
 *
 */
public final class LoadOptions {

	/**
	 * If true, the webview shows progress bar while loading the URL. Otherwise,
	 * the webview should not show it.
	 */
	public boolean showProgress = true;

	/**
	 * If true, force to refresh the web contents.
	 */
	public boolean forceRefresh = false;

	/**
	 * If true, shows close button on the web view. Otherwise, it should not.
	 */
	public boolean showCloseButton = true;

	/**
	 * A new LoadOptions shows the progress bar and close button, with forceRefresh and autoLogin
	 * off.
	 */
	public boolean autoLogin = false;

}
