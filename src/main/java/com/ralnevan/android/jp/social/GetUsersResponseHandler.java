/*
 * Turns a people.get reply into a list of User objects and a PagingResult for a
 * People$OnGetUsersComplete callback. The reply may carry an "entry" array, a single top-level
 * user, or neither; with neither, an empty list is still delivered. Totals come from
 * "totalResults" when it is present and otherwise from the list size. A malformed array gives
 * SERVER_UNEXPECTED_RESPONSE instead.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People$OnGetUsersComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialized JsonResponseHandler for handling a people.get API response
 * that returns a list of users.
 *
 */
public final class GetUsersResponseHandler extends JsonResponseHandler {
	
	protected People$OnGetUsersComplete callback;
	
    GetUsersResponseHandler(final People$OnGetUsersComplete callbackParam) {
    	
    	super(callbackParam);
    	this.callback = callbackParam;
    }
    
    @Override
    public final void onFailure(final Error error, final JSONObject errorResponse) {
    	
		Logger.error("RalnevanJsonHttpResponseHandler","getUsers request failure" + error.getCode() + error.getDescription());
		callback.onError(error);
    }
    
    /**
     * This method handles the error in case of no connection to the server.
     */
    @Override
    public final void onFailure(final Throwable e, String response) {
    	
    	Logger.error("RalnevanJsonHttpResponseHandler", "getUsers request failure due to not connecting to the server: " + e.getMessage()); 
    	Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE, e);
    	callback.onError(error);
    }
    
    @Override
    public final void onSuccess(final JSONObject responseObjParam) {

    	// Both results are created before parsing, so every success path hands over non-null
    	// objects.
    	ArrayList<User> users = new ArrayList<User>();
    	PagingResult resultArray=new PagingResult();
        Logger.debug("RalnevanJsonHttpResponseHandler", "getUsers response from server:" + responseObjParam);
       
        try {
        	// "entry" wins: when it is present, a top-level "id" is ignored. An "entry" that is
        	// not an array, or an element that is not an object, throws JSONException.
        	if (responseObjParam.has("entry")) {
	        	final JSONArray usersAsJson = responseObjParam.getJSONArray("entry");
	    		for (int i = 0; i < usersAsJson.length(); ++i) { 
		    		users.add(User.createFromJson(usersAsJson.getJSONObject(i)));
	            }
        	} else if (responseObjParam.has("id")) {
            	users.add(User.createFromJson(responseObjParam)); // it's a single user
            } 
        	// For example, three entries with no "totalResults" give a total of 3. With
        	// "totalResults" present, the PagingResult takes its values from the reply instead.
        	if (responseObjParam.has("totalResults")) {
        		resultArray.setFromResponseJson(responseObjParam);
        	}
        	else {
        		resultArray.total=users.size();
        	}
        } catch (JSONException e) {
        	// After this error, only onError is called; onSuccess below is not reached.
        	Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
        	// Users parsed before the failure are dropped.
        	callback.onError(error);
        	return;
        }

        // allow to callback onSuccess() with the list size = 0.
        callback.onSuccess(users,resultArray);
    }
}
