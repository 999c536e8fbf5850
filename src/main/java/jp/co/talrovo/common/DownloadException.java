/*
 * A checked error that carries only a message. Printing or concatenating it gives the bare
 * message, with no class name.
 */
package jp.co.talrovo.common;

/**
 * Error that stops a download before it starts. Its text is shown to the user, so toString
 * returns only the message.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
