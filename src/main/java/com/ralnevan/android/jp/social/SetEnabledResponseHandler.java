/*
 * Turns the reply to a remotenotification.updateConfig request into calls on a callback whose
 * success carries no result. Any successful reply counts as success, whatever it contains. Errors
 * reported by the request layer pass through, and a failed connection becomes NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnSetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class SetEnabledResponseHandler extends JsonResponseHandler {

	/**
	 * A typed copy of the callback given to the superclass, needed for the no-argument onSuccess.
	 */
	protected RemoteNotification$OnSetRemoteNotificationsEnabledComplete callback;
	
	SetEnabledResponseHandler(final RemoteNotification$OnSetRemoteNotificationsEnabledComplete callbackParam) {
		super(callbackParam);
		callback = callbackParam;
	}

	@Override
	public final void onFailure(final Error error, final JSONObject errorResponse) {

		Logger.error("JPRemoteNotification", "setRemoteNotificationsEnabled - request failure" + error.getCode() + error.getDescription());
		callback.onError(error);

	}

	/**
	* This method handles the error in case of no connection to the server.
	*/
	@Override
	public final void onFailure(final Throwable e, String response) {

		Logger.error("JPRemoteNotification", "setRemoteNotificationsEnabled - request failure due to not connecting to the server: " + e.getMessage());
		Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
		callback.onError(error);
	}

	@Override
	public final void onSuccess(final JSONObject jsonObjectResponse) {

		Logger.debug("JPRemoteNotification", "setRemoteNotificationsEnabled response from server:" + jsonObjectResponse);
		// The reply body is only logged, so the new state is not confirmed from it.
		callback.onSuccess();
	}
}
