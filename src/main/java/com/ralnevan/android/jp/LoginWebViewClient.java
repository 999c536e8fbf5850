package com.ralnevan.android.jp;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

/**
 * Web view client for the login dialog. It sends page commands to LoginController and opens
 * unknown URLs outside the dialog.
 */
public final class LoginWebViewClient extends BaseWebViewClient {

	final JPLoginDialog dialog;

	public LoginWebViewClient(final JPLoginDialog dialog, final WebView webView) {
		super(webView);
		this.dialog = dialog;
	}

	/**
	 * A LoginController that is not ready is logged instead of thrown, so callers never see the
	 * SDKException.
	 */
	public static void reportError(final com.ralnevan.android.Error error) {
		try {
			LoginController.getInstance().reportError(error);
		} catch (final SDKException ex) {
			Logger.error("JPLoginDialog", "LoginController is not initialized.", ex);
		}
	}

	@Override
	protected final void onNotificationUpdate(final int progress, final int max) {
	}

	@Override
	protected final void onOauthCallback(final String callback)
			throws SDKException {
		LoginController.getInstance().handleSdkAuth(callback);
	}

	@Override
	protected final void onSessionCallback(final String callback)
			throws SDKException {
		LoginController.getInstance().handleSdkChk(callback);
	}

	/**
	 * The spinner appears only when the last selectWebView asked for it. Hiding always dismisses
	 * it.
	 */
	@Override
	protected final void onLoadStart() {
		if (this.dialog.loadingVisible) {
			this.dialog.loadingDialog.show();
		}
	}

	@Override
	protected final void onLoginSession(final String callback) throws SDKException {
		LoginController.getInstance().handleLogin(callback);
	}

	@Override
	protected final void onLoadReset() {
		this.dialog.loadingDialog.dismiss();
	}

	protected final void handleRememberMe(final String command)
			throws SDKException {
		LoginController.getInstance().handleRememberMe();
	}

	@Override
	protected final void onLogout(final String command)
			throws SDKException {
		LoginController.getInstance().logout(new LogoutCallback(this));
	}

	@Override
	protected final void onIabPurchase(final String command) {
		Logger.warn("JPLoginDialog", "Cannot handle in-app billing command:");
		Logger.verbose("JPLoginDialog", "command=" + command);
	}

	@Override
	protected final void onTstorePurchase(final String command) {
		Logger.warn("JPLoginDialog", "Cannot handle T Store purchase command:");
		Logger.verbose("JPLoginDialog", "command=" + command);
	}

	@Override
	protected final void onOllehPurchase(final String command) {
		Logger.warn("JPLoginDialog", "Cannot handle Olleh purchase command:");
		Logger.verbose("JPLoginDialog", "command=" + command);
	}

	protected final void handleSdkChkAndAuth(final String callback)
			throws SDKException {
		LoginController.getInstance().handleSdkChkAndAuth(callback);
	}

	protected final void handleSdkChk2(final String callback)
			throws SDKException {
		LoginController.getInstance().handleSdkChk2(callback);
	}

	@Override
	protected final void onLoginCancel(final String command) throws SDKException {
		this.dialog.cancel();
	}

	@Override
	protected final void onLoginSdkOut(final String command) throws SDKException {
		LoginController.getInstance().handleLoginSdkOutCallback(command);
	}

	/**
	 * Once a page finishes, calls the page's layout function for the orientation measured in
	 * onCreate, only if the page defines that function.
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		if (this.dialog.portrait) {
			view.loadUrl("javascript:if (typeof layout_portrait == 'function') {layout_portrait();}");
		} else {
			view.loadUrl("javascript:if (typeof layout_landscape == 'function') {layout_landscape();}");
		}
	}

	/**
	 * Notify the host application that an error occurred while loading a
	 * resource. The errors have
	 * 
	 * <ul>
	 * <li>negative error codes reserved for network-related errors
	 * <li>positive error codes for HTML application errors
	 * <li>some errors for both categories are defined in {@link android.webkit.WebViewClient}
	 * </ul>
	 * 
	 * @param view
	 *            The WebView that is initiating the callback.
	 * @param errorCode
	 *            The error code corresponding to an ERROR_* value.
	 * @param description
	 *            A String description of the error.
	 * @param failingUrl
	 *            The url that failed to load.
	 */
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		// When an error callback is set, the base class handles the error. Otherwise it goes to
		// the login controller with the WebView error code.
		if (loadListener != null) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		} else {
			final com.ralnevan.android.Error error = new com.ralnevan.android.Error();
			error.setCode(errorCode);
			error.setDescription(description);

			LoginWebViewClient.reportError(error);
		}
	}

	/**
	 * Notify the host application that an SSL error occurred while loading a
	 * resource. The host application must call either handler.cancel() or
	 * handler.proceed(). Note that the decision may be retained for use in
	 * response to future SSL errors. The default behavior is to cancel the
	 * load.
	 * 
	 * @param view
	 *            The WebView that is initiating the callback.
	 * @param handler
	 *            An SslErrorHandler object that will handle the user's
	 *            response.
	 * @param error
	 *            The SSL error object.
	 */
	@Override
	public final void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, final SslError error) {
		// The base handler runs first. Every SSL error is then also reported with code 400.
		super.onReceivedSslError(view, handler, error);

		final com.ralnevan.android.Error ralnevanError = new com.ralnevan.android.Error();
		ralnevanError.setCode(400);
		ralnevanError.setDescription(error.toString());

		LoginWebViewClient.reportError(ralnevanError);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		// Commands the base class handles stop here.
		if (super.shouldOverrideUrlLoading(view, url)) {
			return true;
		}

		final Uri uri = Uri.parse(url);
		// getPath may return null for URLs without a path, such as javascript: URLs; such URLs
		// are treated as having an empty path.
		final String path = uri.getPath() != null ? uri.getPath() : "";

		// Korea region: only /_from_sdk leaves for the browser, and everything else stays in the
		// web view.
		if (Platform.isKoreaRegion()) {
			if (path.equals("/_from_sdk")) {
				Logger.verbose("JPLoginDialog", "show url in default browser:" + url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				RalnevanProxyActivity.startActivityViaProxy(view.getContext(),
						intent);
				return true;
			}
		} else {
			// Other regions: these login paths stay in the web view. Any other URL opens in the
			// external browser.
			if (path.equals("/_lg") || path.equals("/_logout")
					|| path.equals("/_sdk_auth")
					|| path.equals("/_sdk_chk2")
					|| path.equals("/_sdk_chk_initialize")
					|| path.equals("/_sdk_chk_and_auth")
					|| path.equals("/_sdk_remember_me")
					|| path.equals("/_sdk_remember_me_grant")) {
				return false;
			}

			Logger.verbose("JPLoginDialog", "show url in default browser:" + url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
			return true;
		}
		return false;
	}
}
