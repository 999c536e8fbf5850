package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.jp.JPInitializer;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.Logger;

/**
 * Static entry points for a Unity layer that forward to the SDK singletons. Lookups that can fail
 * because the SDK is not ready are caught and logged, so those failures never reach the caller.
 */
public class UnityProxy {

	/**
	 * Initializes the Ralnevan SDK.
	 * 
	 * @param region
	 *            Region of the service
	 * @param serverMode
	 *            Specifies the server mode.
	 * @param appId
	 *            Specifies the AppId for your application.
	 * @param apiKey
	 *            Specifies the API Key for your application.
	 * @param apiSecret
	 *            Specifies the API Secret for your application.
	 * @param parentActivity
	 *            activity class
	 */
	public static void initialize(
	// @formatter:off
			Ralnevan.Region region,
			Ralnevan.ServerMode serverMode,
			String appId,
			String apiKey,
			String apiSecret,
			// @formatter:on
			Activity parentActivity) {
		// The trailing false is the last argument of Ralnevan.initialize; the other values pass
		// through unchanged.
		Ralnevan.initialize(region, serverMode, appId, apiKey, apiSecret,
				parentActivity, false);
	}

	/**
	 * Shows Balance Button on the screen.
	 * 
	 * @param balanceButton
	 *            Wrapper object of Balance Button
	 */
	public static void addBalanceButton(BalanceButton balanceButton) {
		try {
			JPInitializer.getInstance().addButton(balanceButton);
		} catch (IllegalStateException e) {
			// If the SDK is not ready, the button is simply not added and the caller gets no
			// error.
			Logger.error("UnityProxy", "Ralnevan system is not ready.");
		}
	}

	/**
	 * Gets the virtual currency's name from the LoginController.
	 * 
	 * @return The name if LoginController has been initialized, otherwise
	 *         an empty String.
	 */
	public static String GetvcNameStr() {
		// Starts empty so an unset LoginController yields "" instead of null. getCurrencyName never
		// returns null either, so the result is always non-null.
		String vcName = "";
		try {
			vcName = LoginController.getInstance().getCurrencyName();
		} catch (SDKException e) {
			Logger.error("UnityProxy", "Ralnevan is not initialized.");
		}
		return vcName;

	}

	/**
	 * Returns whether the user is in KR region.
	 * 
	 * @return KR flag
	 */
	public static boolean isKR() {
		return Platform.isKoreaRegion();
	}

	/**
	 * Notify that splash view has been presented.
	 */
	public static void onSplashComplete() {
		Platform.getInstance().notifySplashComplete();
	}

	/**
	 * Hides the login dialog.
	 */
	public static void dismissLoginDialog() {
		// Japan and Korea both use the JP controller. The cast is not guarded, so a
		// ClassCastException would propagate.
		if (Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			try {
				((JPLoginController) LoginController.getInstance())
						.dismissLoginDialog();
			} catch (SDKException e) {
				Logger.error("UnityProxy", "Could not dismiss login dialog", e);
			}
		} else {
			Logger.error("UnityProxy", "Not implemented yet:dismissLoginDialog");
		}
		// Logged on every path, including failures.
		Logger.verbose("UnityProxy", "dismiss login dialog called");
	}

	/**
	 * Sets up the login dialog.
	 */
	public static void setupLoginDialog() {
		if (Platform.isJapanRegion() || Platform.isKoreaRegion()) {
			// getInstance is the inherited static, so this is the same LoginController singleton
			// and still needs the cast.
			try {
				((JPLoginController) JPLoginController.getInstance())
						.setupLoginDialog(Ralnevan.getCurrentActivity());
			} catch (SDKException e) {
				Logger.error("UnityProxy", "Could not setup login dialog", e);
			}
		} else {
			Logger.error("UnityProxy", "Not implemented yet:setupLoginDialog");
		}
		Logger.verbose("UnityProxy", "setup login dialog called");
	}
}
