/*
 * Callback base class for request results. Its send methods, called from the worker thread, wrap
 * each event in a Message coded 0 for success, 1 for failure, 2 for start and 3 for finish, and
 * handleMessage maps those codes to onSuccess, onFailure and onFinish. A handler created on a
 * thread with a Looper posts the messages to that thread; otherwise they are handled at once on
 * the sending thread. The on methods do nothing by default and are meant to be overridden.
 */
package com.ralnevan.android.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseHandler {

	private Handler handler;

	public ResponseHandler() {
		// Without a Looper no Handler can be built, so handler stays null and messages are handled
		// synchronously.
		if (Looper.myLooper() != null) {
			handler = new MessageHandler(this);
		}
	}

	private Message createMessage(final int messageWhat, final Object messageObject) {
		Message message;

		if (handler != null) {
			// obtainMessage reuses a message from the shared pool and links it to this handler.
			message = handler.obtainMessage(messageWhat, messageObject);

		} else {
			message = new Message();
			message.what = messageWhat;
			message.obj = messageObject;
		}

		return message;
	}

	private void dispatchMessage(final Message message) {
		if (handler != null) {
			handler.sendMessage(message);

		} else {
			handleMessage(message);
		}
	}

	protected final void handleMessage(final Message message) {
		Object[] objectArray;

		switch (message.what) {
		case 0:
			onSuccess((String) message.obj);
			break;
		case 1:
			// The array also holds the original request at index 2, which the callbacks do not
			// receive.
			objectArray = (Object[]) message.obj;
			onFailure((Throwable) objectArray[0], (String) objectArray[1]);
			break;
		case 3:
			onFinish();
			break;
		// The start message, code 2, ends up here, so it produces no callback.
		default:
			break;
		}
	}

	public void onSuccess(final String response) {
	}

	public void onFailure(final Throwable throwable) {
	}

	public void onFailure(final Throwable throwable, final String responseBody) {
		// Forwards to the one-argument form, so a subclass can override either overload and still
		// be called.
		onFailure(throwable);
	}

	protected final void sendFailure(final Throwable throwable, final String responseBody, final HttpRequest originalRequest) {
		dispatchMessage(createMessage(1, new Object[] { throwable, responseBody, originalRequest }));
	}

	final void handleResponse(final HttpResponse response) {
		final StatusLine statusline = response.getStatusLine();
		String responseBody = null;
		try {
			final HttpEntity httpentity = response.getEntity();
			// Buffering reads the whole entity into memory before it is converted to a string.
			final HttpEntity entity = httpentity != null ? new BufferedHttpEntity(httpentity) : null;
			// A response without an entity makes EntityUtils.toString throw, which the catch below
			// reports as a failure with no body.
			responseBody = EntityUtils.toString(entity);
		} catch (final Exception exception) {
			// Failures raised here pass no original request, unlike those from AsyncHttpRequest.
			sendFailure(exception, null, null);
			return;
		}

		// A 404 response, for example, fails with an HttpResponseException carrying the status
		// code and reason, and the body is still passed along.
		if (statusline.getStatusCode() >= 300 || responseBody == null) {
			sendFailure(new HttpResponseException(statusline.getStatusCode(), statusline.getReasonPhrase()), responseBody, null);
		} else {
			dispatchMessage(createMessage(0, responseBody));
		}
	}

	public void onFinish() {
	}

	protected final void sendStartMessage() {
		dispatchMessage(createMessage(2, null));
	}

	protected final void sendFinishMessage() {
		dispatchMessage(createMessage(3, null));
	}

}
