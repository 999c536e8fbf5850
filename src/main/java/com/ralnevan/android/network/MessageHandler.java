/*
 * Android Handler that passes every message it receives to its owning ResponseHandler's
 * handleMessage, on the thread whose Looper was current when it was created.
 */
package com.ralnevan.android.network;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final ResponseHandler owner;

	MessageHandler(final ResponseHandler responsehandler) {
		owner = responsehandler;
	}

	@Override
	public final void handleMessage(final Message message) {
		owner.handleMessage(message);
	}
}
