/*
 * Turns the reply to a profanity.check request into calls on a Profanity$OnCheckProfanityComplete
 * callback. Errors reported by the request layer are passed on unchanged, and a failure to reach
 * the server becomes a NETWORK_UNAVAILABLE error. A successful reply is reduced to its boolean
 * "valid" field. Each path ends in one callback call, either onSuccess with that flag or onError.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Profanity$OnCheckProfanityComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialized JsonResponseHandler for handling
 * profanity.check API response. It parses the result of the call.
 */
public final class CheckProfanityResponseHandler extends JsonResponseHandler {
	
	
    /**
     * The same object is passed to the superclass constructor; it is kept here with its specific
     * type so the handlers can call onSuccess(boolean).
     */
    protected Profanity$OnCheckProfanityComplete callback;
    
    CheckProfanityResponseHandler(final Profanity$OnCheckProfanityComplete callbackParam) {
    	
    	super(callbackParam);
    	callback = callbackParam;
    }

    @Override
    public final void onFailure(final Error error, final JSONObject errorResponse) {
    	
    	Logger.error("RalnevanJsonHttpResponseHandler", "checkProfanity - request failure" + error.getCode() + " - " + error.getDescription());
		
		callback.onError(error);
    }
    
	/**
	* This method handles the error in case of no connection to the server.
	*/
	@Override
	public final void onFailure(final Throwable e, String response) {
	
	Logger.error("RalnevanJsonHttpResponseHandler", "checkProfanity - request failure due to not connecting to the server: " + e.getMessage());
	// The Throwable is kept as the cause of a NETWORK_UNAVAILABLE error, so the callback gets a
	// mapped code instead of the raw exception.
	Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
	callback.onError(error);
	}
	
    @Override
    public final void onSuccess(final JSONObject jsonObjectResponse) {
    	
    	Logger.debug("RalnevanJsonHttpResponseHandler", "checkProfanity response from server:" + jsonObjectResponse);
        try {
        	// A missing "valid" key or a non-boolean value throws JSONException, which is reported
        	// as SERVER_UNEXPECTED_RESPONSE instead of a result; for example, {"valid":true} gives
        	// onSuccess(true).
        	boolean isValid = jsonObjectResponse.getBoolean("valid");
        	callback.onSuccess(isValid);
        } catch (JSONException e) {
        	Logger.error("JPProfanity", "checkProfanity - response from server had invalid data: " + jsonObjectResponse, e);
        	callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
        }
    }
}
