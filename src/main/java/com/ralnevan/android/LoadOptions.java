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

	/**
	 * Login dialog: if true, the dialog is shown with its web view; otherwise the page loads in
	 * the hidden web view. Its spinner follows showProgress.
	 */
	public boolean showToolbar = false;

	public boolean clearCache = false;

	public boolean clearHistory = false;

	public boolean timeoutEnabled = false;

	public boolean keyboardVisible = false;

	/**
	 * Web dialog: show the dialog, start the load timeout, and clear the fingerprint.
	 */
	public boolean show = false;

	public boolean useTimeout = false;

	public boolean clearFingerprint = false;

	/**
	 * Partial views: indicator, cancelable and full screen.
	 */
	public boolean showIndicator = false;

	public boolean cancelable = false;

	public boolean fullScreen = false;

}
