package com.ralnevan.android;

import java.util.HashMap;

/**
 * Listener for web dialog events.
 */
public interface WebDialogListener {

	/**
	 * The page has been loaded
	 * @param jsonObject result data
	 */
    public void onPageLoaded(String jsonObject);

    /**
     * A message has been received
     * @param messageName message name
     * @param payload message data
     */
    public void onMessageReceived(String messageName, HashMap payload);

    /**
     * The web dialog has been shown
     */
    public void onShow();

    /**
     * The web dialog has closed
     */
    public void onDismiss();
}
