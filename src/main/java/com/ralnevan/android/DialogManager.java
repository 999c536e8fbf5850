package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.lang.SDKException;

/**
 * Manager class for Ralnevan dialog.
 */
public abstract class DialogManager {

	/**
	 * Shows a dialog with one button. Runs on the UI thread of the activity.
	 */
	protected abstract void showSingleButtonDialog(Activity activity, String title, String message,
			String positiveButtonTitle, ConfirmCallback callback);

	/**
	 * Shows a dialog with a positive and a negative button. Runs on the UI thread of the activity.
	 */
	protected abstract void showTwoButtonDialog(Activity activity, String title, String message,
			String positiveButtonTitle, String negativeButtonTitle, ChoiceCallback choiceCallback);

	/**
	 * Shows a one-button dialog on the current activity.
	 */
	public abstract void showSingleButton(String title, String message, String positiveButtonTitle,
			ConfirmCallback callback);

	/**
	 * Shows a two-button dialog on the current activity.
	 */
	public abstract void showTwoButton(String title, String message, String positiveButtonTitle,
			String negativeButtonTitle, ChoiceCallback choiceCallback);

	/**
	 * Shows a message dialog.
	 */
	public final void showConfirm(String message, String link,
			String linkTitle, ConfirmCallback callback) {
		showSingleButton(message, link, linkTitle, callback);
	}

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
	public final void showChoiceConfirm(String title, String message,
			String positiveTitle, String negativeTitle,
			ChoiceCallback choiceCallback) {
		showTwoButton(title, message, positiveTitle, negativeTitle, choiceCallback);
	}

	// Other names callers use for the one-button and two-button dialogs.

	public final void show(String title, String message, String buttonTitle, ConfirmCallback callback) {
		showSingleButton(title, message, buttonTitle, callback);
	}

	public final void showAlert(String title, String message, String buttonTitle, ConfirmCallback callback) {
		showSingleButton(title, message, buttonTitle, callback);
	}

	public final void showDialog(String title, String message, String buttonTitle, ConfirmCallback callback) {
		showSingleButton(title, message, buttonTitle, callback);
	}

	public final void showAlertDialog(String title, String message, String buttonTitle, ConfirmCallback callback) {
		showSingleButton(title, message, buttonTitle, callback);
	}

	public final void showConfirmDialog(String title, String message, String buttonTitle, ConfirmCallback callback) {
		showSingleButton(title, message, buttonTitle, callback);
	}

	public final void showConfirmDialog(String title, String message, String positiveTitle,
			String negativeTitle, ChoiceCallback choiceCallback) {
		showTwoButton(title, message, positiveTitle, negativeTitle, choiceCallback);
	}

	public final void showChoiceDialog(String title, String message, String positiveTitle,
			String negativeTitle, ChoiceCallback choiceCallback) {
		showTwoButton(title, message, positiveTitle, negativeTitle, choiceCallback);
	}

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
