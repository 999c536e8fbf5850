/*
 * Checked exception, so every caller that builds a RequestSender must handle missing credentials.
 */
package com.ralnevan.android.network.lang;

/**
 * Thrown when a RequestSender is given credentials it cannot sign with.
 */
public class InvalidCredentialsConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsConfigurationException(String message) {
        super(message);
    }
}
