package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import java.util.HashMap;

/**
 * Controller for showing web pages.
 */
public abstract class WebDialogController {
	/**
	 * Adds an event listener for web dialog.
	 * 
	 * @param webDialogListener
	 *            WebDialogListener
	 */
	public abstract void addListener(WebDialogListener webDialogListener);

	/**
	 * remove an event listener for web dialog.
	 * 
	 * @param webDialogListener
	 *            WebDialogListener
	 */
	public abstract void removeListener(WebDialogListener webDialogListener);

	/**
	 * Loads the URL into the dialog with the given options.
	 */
	public abstract void loadUrl(String url, LoadOptions loadOptions) throws SDKException;

	public abstract void stopLoading();

	public abstract void enableCancel();

	public abstract void show();

	/**
	 * Dismisses the dialog if it is showing.
	 */
	public abstract void dismissDialog();

	/**
	 * Registers a nickname.
	 * 
	 * @param nickname
	 *            User specified nickname.
	 * @param onComplete
	 *            Callback to be notified on registration result
	 */
	public abstract void showNicknameRegistration(String nickname,
			Ralnevan.OnNicknameRegistrationComplete onComplete);

	// Events from the dialog's web client, handed on to the listeners.

	public abstract void handleOnNgCommand(String command, HashMap params);

	public abstract void handleOnPageFinished(String url);

	public abstract void handleOnDismiss();

	/**
	 * Error handling
	 * 
	 * @param error
	 *            Error to be handled
	 */
	public abstract void handleOnError(Error error);

	public abstract void handleCoinPurchase(String url);

	public abstract void handleTStorePurchase(String url);

	public abstract void handleOllehPurchase(String url);

	/**
	 * Destroys the dialog.
	 */
	public final void destroy() {
		dismissDialog();
	}

	/**
	 * Dismisses the dialog.
	 */
	public final void dismiss() {
		dismissDialog();
	}

	public final void registerNickname(String nickname,
			Ralnevan.OnNicknameRegistrationComplete onComplete) {
		showNicknameRegistration(nickname, onComplete);
	}

	/**
	 * Get instance of this class.
	 * 
	 * @return WebDialogController object
	 * @throws SDKException
	 *             if no instance has been set
	 */
	public static WebDialogController getInstance() throws SDKException {
		// The checked exception makes callers handle the case where no controller has been set.
		if (instance == null) {
			throw new SDKException("WebDialogController is not initialized yet.");
		}
		return instance;
	}

	/**
	 * Sets the singleton object.
	 * 
	 * @param instance
	 *            An instance of WebDialogController subclass
	 */
	public static void setInstance(WebDialogController instance) {
		// Replacing does not call destroy() on the previous controller; listeners added to it stay
		// with it. Passing null makes getInstance throw again.
		WebDialogController.instance = instance;
	}

	/**
	 * One controller for the whole process, with no synchronization.
	 */
	private static WebDialogController instance = null;
}
