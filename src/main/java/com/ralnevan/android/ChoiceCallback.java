package com.ralnevan.android;

/**
 * Interface for notifying positive/negative selection from confirm dialog.
 */
public interface ChoiceCallback {
	/**
	 * Called once confirm dialog has been made positive.
	 */
	void onPositive();

	/**
	 * Called once confirm dialog has been made negative.
	 */
	void onNegative();
}
