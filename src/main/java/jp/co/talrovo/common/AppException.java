/*
 * Carries only a message. A handler that catches CodecException receives this too, and needs an
 * instanceof check to tell the two apart.
 */
package jp.co.talrovo.common;

import jp.co.talrovo.util.CodecException;

/**
 * Error raised by the downloader's network layer; a kind of CodecException so callers that catch
 * CodecException receive it too.
 */
public class AppException extends CodecException {

	public AppException(String message) {
		super(message);
	}
}
