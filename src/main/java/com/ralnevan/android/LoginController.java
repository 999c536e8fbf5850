package com.ralnevan.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.android.jp.widget.BaseWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

/**
 * LoginController
 */
public abstract class LoginController {
	/**
	 * Singleton to obtain this class.
	 * 
	 * @throws SDKException
	 *             if no instance has been set
	 */
	public static LoginController getInstance() throws SDKException {
		// Throwing instead of returning null forces callers to handle an SDK that is not ready.
		if (instance == null) {
			throw new SDKException("LoginController is not initialized yet.");
		}
		return instance;
	}

	/**
	 * Sets the singleton object.
	 * 
	 * @param loginController
	 *            An instance of LoginController subclass
	 */
	public static void setInstance(LoginController loginController) {
		// Passing null puts getInstance back into its throwing state.
		instance = loginController;
	}

	public abstract void logout(Ralnevan.OnLogoutComplete listener);

	/**
	 * Log out by loading the logout page with the given loader.
	 * 
	 * @param listener
	 *            Callback to be called when log out is completed
	 * @param webLoader
	 *            the web view client that loads the page.
	 */
	public abstract void logoutWithWebView(Ralnevan.OnLogoutComplete listener,
			BaseWebViewClient webLoader);

	/**
	 * Log out without showing the logout page.
	 * 
	 * @param listener
	 *            Callback to be called when log out is completed
	 */
	public abstract void logoutSdk(Ralnevan.OnLogoutComplete listener);

	public abstract void debugLogin(String loginName, String pass);

	/**
	 * Checks the login status; the result reaches the PlatformListeners.
	 * 
	 * @throws SDKException
	 */
	public abstract void checkLoginStatus() throws SDKException;

	public abstract void showLoginDialog(boolean hasCancel) throws SDKException;

	public abstract void cancelLoginDialog();

	public abstract void deleteUserSession(boolean eraseCookies);

	public abstract boolean isAllowedHost(String host);

	public abstract void setSdkCookies();

	public abstract void hideSplashScreen();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	// Results of the login pages, handed on by the login web view.

	public abstract void handleLoginCallback(String url) throws SDKException;

	public abstract void handleCallback(String url) throws SDKException;

	public abstract void handleTokenUpdateResponse(String url);

	public abstract void handleNgcoreCommand(String url);

	public abstract void handleLoginSdkOutCallback(String url);

	public abstract void onLoginDone();

	public abstract void onLoginCancelled();

	public abstract void notifyLoginRequired();

	public abstract void onLoginError(Error error);

	// The names callers use for the members above.

	public final void logoutWithWebViewClient(Ralnevan.OnLogoutComplete listener,
			BaseWebViewClient webViewClient) {
		logoutWithWebView(listener, webViewClient);
	}

	public final void logoutSilently(Ralnevan.OnLogoutComplete listener) {
		logoutSdk(listener);
	}

	public final void authenticate(String loginName, String pass) {
		debugLogin(loginName, pass);
	}

	public final void refresh() throws SDKException {
		checkLoginStatus();
	}

	public final void reset() {
		hideSplashScreen();
	}

	public final void onRestart() {
		onStop();
	}

	public final void cancel() {
		onLoginCancelled();
	}

	public final void onTimeout() {
		notifyLoginRequired();
	}

	public final void requestLogin() {
		notifyLoginRequired();
	}

	public final void reportError(Error error) {
		onLoginError(error);
	}

	/**
	 * Puts the SDK session cookies in place before a page of the platform is loaded.
	 */
	public final void prepareSession() {
		setSdkCookies();
	}

	public final void refreshSession() {
		setSdkCookies();
	}

	public final void requireInitialized() {
		setSdkCookies();
	}

	public final void checkReady() {
		setSdkCookies();
	}

	public final void checkInitialized() {
		setSdkCookies();
	}

	public final void handleSdkChk(String url) throws SDKException {
		handleLoginCallback(url);
	}

	public final void handleSdkChk2(String url) throws SDKException {
		handleLoginCallback(url);
	}

	public final void handleSdkChkAndAuth(String url) throws SDKException {
		handleLoginCallback(url);
	}

	public final void handleLogin(String url) throws SDKException {
		handleCallback(url);
	}

	public final void handleSdkAuth(String url) {
		handleTokenUpdateResponse(url);
	}

	public final void handleRememberMe() {
		onLoginDone();
	}

	public final void setLoggedIn(boolean loggedIn) {
		UserManager.getInstance().setLoggedIn(loggedIn);
	}

	// The virtual currency's name and unit, given by the login pages' app info.

	public final void setVcName(String vcName) {
		// Null is dropped, so the name is never null. An empty string is accepted and clears it.
		if (vcName != null) {
			this.vcName = vcName;
		}
	}

	public final void setVcUnitName(String vcUnitName) {
		// Same rule as vcName: the value is never null, and it starts as "".
		if (vcUnitName != null) {
			this.vcUnitName = vcUnitName;
		}
	}

	public final String getCurrencyName() {
		return vcName;
	}

	public final String getBalanceLabel() {
		return vcName;
	}

	public final String getCurrencyUnit() {
		return vcUnitName;
	}

	/**
	 * Registers the receiver, replacing the previously registered one.
	 */
	protected static void registerReceiver(BroadcastReceiver loginReceiver,
			IntentFilter filter) {
		// Requires ActivityStorage to hold an activity. The manager is obtained from its
		// application context.
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(ActivityStorage.getInstance().getActivity().getApplicationContext());
		Logger.verbose("LoginController", "Set receiver: " + lbm);
		// The receiver is static, so only one is registered across all controllers. Unregistering
		// first avoids duplicate deliveries, even when the same receiver is registered again with
		// a new filter.
		if (receiver != null) {
			lbm.unregisterReceiver(receiver);
		}
		receiver = loginReceiver;
		lbm.registerReceiver(receiver, filter);
	}

	private static LoginController instance = null;
	/**
	 * Shared by every LoginController subclass.
	 */
	private static BroadcastReceiver receiver = null;
	private String vcName = "";
	private String vcUnitName = "";
}
