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
	 * Dismisses the dialog.
	 */
	public abstract void dismiss();

	/**
	 * Reloads the dialog.
	 */
	public abstract void reload();

	/**
	 * Shows the dialog with the given options.
	 * 
	 * @param pageType
	 *            Constant string which indicates the type of the page to be
	 *            loaded
	 * @param loadOptions
	 *            LoadOptions for loading the page
	 * @throws SDKException
	 */
	public abstract void showWithOptions(String pageType,
			LoadOptions loadOptions) throws SDKException;

	/**
	 * Shows the dialog with loadParams specified.
	 * 
	 * @param pageType
	 *            Constant string which indicates the type of the page to be
	 *            loaded
	 * @param loadParams
	 *            HashMap
	 */
	public abstract void showWithParams(String pageType, HashMap loadParams);

	/**
	 * Opens the page with URL.
	 * 
	 * @param url
	 *            URL Location
	 */
	public abstract void open(String url);

	/**
	 * Show a message in the dialog.
	 * 
	 * @param message
	 *            Message to be shown
	 */
	public abstract void showMessage(String message);

	/**
	 * Change the title of the dialog.
	 */
	public abstract void setTitle(String title);

	/**
	 * Loads the specified URL.
	 */
	public abstract void loadUrl(String url);

	/**
	 * Hides the dialog.
	 */
	public abstract void hide();

	/**
	 * Destroys the dialog.
	 */
	public abstract void destroy();

	/**
	 * Registers a nickname.
	 * 
	 * @param nickname
	 *            User specified nickname.
	 * @param onComplete
	 *            Callback to be notified on registration result
	 */
	public abstract void registerNickname(String nickname,
			Ralnevan.OnNicknameRegistrationComplete onComplete);

	/**
	 * Error handling
	 * 
	 * @param error
	 *            Error to be handled
	 */
	public abstract void handleError(Error error);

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
