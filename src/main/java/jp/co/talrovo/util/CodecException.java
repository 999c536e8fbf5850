package jp.co.talrovo.util;

/**
 * Error raised by the library's codec and download helpers. Its text is shown to the user as is,
 * so toString returns only the message.
 */
public class CodecException extends Exception {

	public CodecException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
