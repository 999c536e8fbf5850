package com.ralnevan.android;

import java.util.HashMap;

/**
 * Listener for web dialog events.
 */
public interface WebDialogListener {

	/**
	 * The page has been loaded
	 * @param url the page's URL
	 */
    public void onPageFinished(String url);

    /**
     * A message (ngcore command) has been received
     * @param messageName message name
     * @param payload message data
     */
    public void onNgCommand(String messageName, HashMap payload);

    /**
     * The page could not be loaded
     */
    public void onError();

    /**
     * The web dialog has closed
     */
    public void onDismiss();
}
