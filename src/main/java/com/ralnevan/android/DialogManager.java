package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * Manager class for Ralnevan dialog.
 */
public abstract class DialogManager {

	/**
	 * Shows a message dialog.
	 */
	public abstract void showConfirm(String message, String link,
			String linkTitle, ConfirmCallback callback);

	/**
	 * Shows choice confirmation dialog.
	 * 
	 * @param title
	 *            Title of the dialog
	 * @param message
	 *            Message of the dialog
	 * @param positiveTitle
	 *            Title of the positive button
	 * @param negativeTitle
	 *            Title of the negative button
	 * @param choiceCallback
	 *            Callback to be called
	 */
	public abstract void showChoiceConfirm(String title, String message,
			String positiveTitle, String negativeTitle,
			ChoiceCallback choiceCallback);

	/**
	 * Obtains the singleton object.
	 * 
	 * @return DialogManager object
	 * @throws SDKException
	 *             if no instance has been set
	 */
	public static DialogManager getInstance() throws SDKException {
		// The checked exception makes callers handle the case where no instance has been set.
		if (instance == null) {
			throw new SDKException(
					"ConfirmDialogController is not initialized yet.");
		}
		return instance;
	}

	/**
	 * Sets the singleton object.
	 * 
	 * @param instance
	 *            An instance of DialogManager subclass
	 */
	public static void setInstance(DialogManager instance) {
		// Replaces any previous instance. Passing null makes getInstance throw again.
		DialogManager.instance = instance;
	}

	/**
	 * One instance for the whole process, with no synchronization.
	 */
	private static DialogManager instance = null;
}
