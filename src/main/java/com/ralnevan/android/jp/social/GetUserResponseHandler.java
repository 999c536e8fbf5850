/*
 * Turns a people.get reply that describes one user into calls on a People$OnGetUserComplete
 * callback. The whole reply is parsed into a User, and a User without an id is reported as an
 * error rather than delivered. Transport and server errors go to onError.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People$OnGetUserComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

/**
 * Specialized JsonResponseHandler for handling a people.get API response
 * that returns a single user.
 *
 */
public final class GetUserResponseHandler extends JsonResponseHandler {
	
	/**
	 * A typed copy of the callback given to the superclass, used for onSuccess(User).
	 */
	protected People$OnGetUserComplete callback;
	
    GetUserResponseHandler(final People$OnGetUserComplete callbackParam) {
    	
    	super(callbackParam);
    	callback = callbackParam;
    }
    
    @Override
    public final void onFailure(final Error error, final JSONObject errorResponse) {
    	
    	Logger.error("JPPeople","getUser request failure" + error.getCode() + error.getDescription());
		callback.onError(error);
    }
    
    /**
     * This method handles the error in case of no connection to the server.
     */
    @Override
    public final void onFailure(final Throwable e, String response) {
    	
    	Logger.error("JPPeople", "getUser request failure due to not connecting to the server: " + e.getMessage()); 
    	Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
    	callback.onError(error);
    }
    
    @Override
    public final void onSuccess(final JSONObject jsonObjectResponse) {

    	Logger.debug("JPPeople", "getUser response from server:" + jsonObjectResponse);
    	// There is no JSONException handling here, so a reply with no user data is caught only by
    	// the id check below.
    	User user = User.createFromJson(jsonObjectResponse);
		// Both a null id and a zero-length id count as absent. For example, "" has length 0 and
		// gives the error, while "0" has length 1 and goes to onSuccess.
		if (null == user.getId() || 0 == user.getId().length()) {
			// no user in the response: reported as 404.
			Error error = new Error(404, "The specified user was not found");
			callback.onError(error);
		}
		else {
			callback.onSuccess(user);
		}
    }
}
