/*
 * Turns JsonResponseHandler callbacks for the custom-event request into the two-method
 * OnSendCustomEventComplete listener. Server errors pass through unchanged, connection failures
 * become NETWORK_UNAVAILABLE errors, and any successful response leads to onSuccess.
 */
package com.ralnevan.android.ad;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

final class SendCustomEventHandler
    extends
        JsonResponseHandler {

    /**
     * The same listener is also given to the superclass. This field is the one the overrides below
     * call.
     */
    protected RalnevanAdEventReporter.OnSendCustomEventComplete complete;

    SendCustomEventHandler(final RalnevanAdEventReporter.OnSendCustomEventComplete complete) {
        super(complete);
        this.complete = complete;
    }

    @Override
    public final void onFailure(final Error error, final JSONObject errorResponse) {
        Logger.error("RalnevanJsonHttpResponseHandler", "sendCustomEvent - request failure" + error.getCode() + " - " + error.getDescription());
        complete.onError(error);
    }

    @Override
    public final void onConnectionFailure(Throwable error, String content) {
        Logger.error("RalnevanJsonHttpResponseHandler", "sendCustomEvent - request failure due to not connecting to the server: "
            + error.getMessage());
        // This is connection failure
        complete.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        Logger.debug("RalnevanJsonHttpResponseHandler", "sendCustomEvent - response from server:" + response);
        // The response body is only logged and never passed on, so onSuccess carries no data.
        complete.onSuccess();
    }

}
