/*
 * Turns the reply to a remotenotification.getConfig request into calls on a
 * RemoteNotification$OnGetRemoteNotificationsEnabledComplete callback. A success reads only the
 * boolean "state" field. Errors reported by the request layer pass through, and a failed
 * connection becomes NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnGetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetEnabledResponseHandler extends JsonResponseHandler {
    
    /**
     * A typed copy of the callback given to the superclass, needed for onSuccess(boolean).
     */
    protected RemoteNotification$OnGetRemoteNotificationsEnabledComplete callback;
    
    GetEnabledResponseHandler(final RemoteNotification$OnGetRemoteNotificationsEnabledComplete callbackParam) {
        super(callbackParam);
        callback = callbackParam;
    }
    
    @Override
    public final void onFailure(final Error error, final JSONObject errorResponse) {
    	
		Logger.error("JPRemoteNotification", "getRemoteNotificationsEnabled - request failure" + error.getCode() + error.getDescription());
		callback.onError(error);  
    }
    
    /**
     * This method handles the error in case of no connection to the server.
     */
    @Override
    public final void onFailure(final Throwable e, String response) {
    	
    	Logger.error("JPRemoteNotification", "getRemoteNotificationsEnabled - request failure due to not connecting to the server: " + e.getMessage());
    	// The Throwable becomes the cause of a NETWORK_UNAVAILABLE error before it reaches the
    	// callback.
    	Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
    	callback.onError(error);
    }
    
    @Override
    public final void onSuccess(final JSONObject jsonObjectResponse) {
    	
    	Logger.debug("JPRemoteNotification", "getRemoteNotificationsEnabled response from server:" + jsonObjectResponse);
    	try {
    		// Reads the one field that RemoteNotificationApi.getEnabled requests. If it is missing
    		// or not a boolean, the JSONException becomes SERVER_UNEXPECTED_RESPONSE and onSuccess
    		// is skipped.
    		boolean state = jsonObjectResponse.getBoolean("state");
    		callback.onSuccess(state);
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
		}
    }
}
