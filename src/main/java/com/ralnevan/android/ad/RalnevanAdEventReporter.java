/*
 * Sends one named custom event to the server. The checked event id, the device UUID and a fixed
 * app id go into JSON parameters, which are sent through an API client as "app.fireCustomEvent".
 * The caller's listener hears the outcome from SendCustomEventHandler once the request completes.
 * If building the request fails, the listener is called directly before this method returns.
 */
package com.ralnevan.android.ad;

import android.text.TextUtils;

import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a implementation to fire ad related events.
 */
public final class RalnevanAdEventReporter {

	/**
	 * This method sends Ralnevan Ad server a message of specified event id.
	 * 
	 * @param eventId is a character string for identifying events.
	 * @param listener is fired on success or error.
	 * @throws IllegalArgumentException if eventId is null or empty.
	 */
	public static void sendCustomEvent(String eventId, OnSendCustomEventComplete listener) {
		// A null or empty id throws to the caller, so the listener is never called for it.
		if (TextUtils.isEmpty(eventId)) {
			throw new IllegalArgumentException("eventId has no content.");
		}

		String duid = Platform.getInstance().getUuid();

		try {
			RequestSender client = ApiClientFactory.createApiClient(false);

			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			params.put("duid", duid);
			params.put("eventId", eventId);

			client.send("app.fireCustomEvent", params, new SendCustomEventHandler(listener));
		} catch (JSONException e) {
			// A JSON failure maps to BAD_REQUEST. An SDKException from creating the client or
			// sending maps to RALNEVAN_NOT_INITIALIZED.
			listener.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}

	/**
	 * Listener for the result of sendCustomEvent.
	 *
	 */
	public interface OnSendCustomEventComplete {

		/**
		 * This callback is invoked when the event was sent successfully.
		 */
		void onSuccess();

		/**
		 * This callback is invoked when sending the event failed.
		 * 
		 * @param error
		 *            contains the detail of the error message.
		 */
		void onError(Error error);

	}

}
