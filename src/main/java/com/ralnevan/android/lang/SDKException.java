/*
 * Checked exception whose three constructors pass a message, a cause, or both unchanged to
 * Exception, so callers must catch or declare it.
 */
package com.ralnevan.android.lang;

public class SDKException extends Exception {

	private static final long serialVersionUID = 7756793136728889420L;

	public SDKException(final String message) {
		super(message);
	}

	public SDKException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

	public SDKException(final Throwable throwable) {
		super(throwable);
	}

}
