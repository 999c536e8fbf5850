package com.ralnevan.android;

/**
 * Callback interface called by ConfirmDialogController.
 */
public interface ConfirmCallback {
	/**
	 * Called when the dialog is confirmed.
	 */
	public void onConfirm();
}
