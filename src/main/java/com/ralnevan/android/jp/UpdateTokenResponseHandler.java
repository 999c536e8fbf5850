/*
 * Response handler for the push-token update request. Server errors and connection failures are
 * logged and passed to UpdateTokenCallback.reportTokenUpdateError. A connection failure is first
 * wrapped as a network-unavailable error. A successful response is only logged.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class UpdateTokenResponseHandler extends JsonResponseHandler {

    protected UpdateTokenCallback callback;

    UpdateTokenResponseHandler(UpdateTokenCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onError(com.ralnevan.android.Error error, JSONObject response) {
        Logger.error(
            "JPLoginController",
            "updateRemoteNotificationToken - request failure"
                + error.getCode() + error.getDescription());
        // Static method called through the instance; it only logs the error.
        callback.reportTokenUpdateError(error);
    }


    @Override
    public final void onFailure(Throwable error, String content) {
        Logger.error("JPLoginController",
                "updateRemoteNotificationToken - request failure due to not connecting to the server: "
                        + error.getMessage());
        callback.reportTokenUpdateError(new com.ralnevan.android.Error(
                ErrorMap.NETWORK_UNAVAILABLE, error));
    }


    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLoginController", "updateRemoteNotificationToken response from server:" + response);
        Logger.info("RemoteNotificationOnUpdateTokenComplete", "Updated remote notification token.");
    }
}
