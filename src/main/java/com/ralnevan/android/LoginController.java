package com.ralnevan.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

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
	 * Log out using the given WebViewClient.
	 * 
	 * @param listener
	 *            Callback to be called when log out is completed
	 * @param webViewClient
	 *            WebViewClient for the webview.
	 */
	public abstract void logoutWithWebViewClient(Ralnevan.OnLogoutComplete listener,
			CallbackWebViewClient webViewClient);

	/**
	 * Log out without showing the logout page.
	 * 
	 * @param listener
	 *            Callback to be called when log out is completed
	 */
	public abstract void logoutSilently(Ralnevan.OnLogoutComplete listener);

	public abstract void onBack();

	public abstract void onTimeout();

	public abstract void onCancel();

	public abstract void onSuspend();

	public abstract void onRestart();

	public abstract void authenticate(String url, String action);

	/**
	 * Updates SessionToken.
	 * 
	 * @throws SDKException
	 */
	public abstract void refresh() throws SDKException;

	public abstract void loadAccount(String storage) throws SDKException;

	public abstract void switchAccount(String account) throws SDKException;

	public abstract void setAutoLoginEnabled(boolean enabled) throws SDKException;

	public abstract void clearSession();

	public abstract boolean isAllowedUser(String code);

	public abstract void dispose();

	public abstract void checkStatus();

	public abstract void reset();

	public abstract void showLoginMessage(String viewId);

	public abstract void openUrl(String url);

	public abstract void handleError(Error error);

	public abstract void trackEvent(String event);

	public abstract void setDebugMode(boolean debugMode);

	/**
	 * Returns userId.
	 * 
	 * @return User ID
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * Sets userId; null is ignored.
	 */
	public final void setUserId(String userId) {
		// Null is dropped, so getUserId never returns null. An empty string is accepted and clears
		// the value.
		if (userId != null) {
			this.userId = userId;
		}
	}

	/**
	 * Returns the session ID.
	 * 
	 * @return Session ID
	 */
	public final String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session ID; null is ignored.
	 * 
	 * @param sessionId
	 */
	public final void setSessionId(String sessionId) {
		// Same rule as userId: the value is never null, and it starts as "".
		if (sessionId != null) {
			this.sessionId = sessionId;
		}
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
	private String sessionId = "";
	private String userId = "";
}
