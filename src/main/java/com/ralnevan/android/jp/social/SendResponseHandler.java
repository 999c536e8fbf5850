/*
 * Turns the reply to a remotenotification.send request into calls on a
 * RemoteNotification$OnSendComplete callback. Unlike the other handlers, it reads no fields
 * itself: the whole reply is wrapped in a RemoteNotificationResponse. Errors reported by the
 * request layer pass through, and a failed connection becomes NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnSendComplete;
import com.ralnevan.android.social.common.RemoteNotificationResponse;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

/**
 * Specialized JsonResponseHandler for handling remotenotification.send API
 * response.
 */
public final class SendResponseHandler extends JsonResponseHandler {

    /**
     * A typed copy of the callback given to the superclass, needed for
     * onSuccess(RemoteNotificationResponse).
     */
    protected RemoteNotification$OnSendComplete callback;

    SendResponseHandler(
            final RemoteNotification$OnSendComplete callbackParam) {
        super(callbackParam);
        callback = callbackParam;
    }

    @Override
    public final void onFailure(final Error error,
            final JSONObject errorResponse) {

        Logger.error("JPRemoteNotification",
                "send - request failure" + error.getCode()
                        + error.getDescription());
        callback.onError(error);
    }

    /**
     * This method handles the error in case of no connection to the server.
     */
    @Override
    public final void onFailure(final Throwable e, String response) {

        Logger.error("JPRemoteNotification",
                "send - request failure due to not connecting to the server: "
                        + e.getMessage());
        // The Throwable is kept as the cause of the mapped error.
        Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
        callback.onError(error);
    }

    @Override
    public final void onSuccess(final JSONObject jsonObjectResponse) {

        Logger.debug("JPRemoteNotification",
                "send response from server:" + jsonObjectResponse);
    
      	// There is no JSONException handling here, so this handler never reports
      	// SERVER_UNEXPECTED_RESPONSE; every successful reply is delivered as it is.
      	callback.onSuccess(new RemoteNotificationResponse(jsonObjectResponse));
    }
}
