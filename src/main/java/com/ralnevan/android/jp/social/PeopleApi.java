package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People$OnGetUserComplete;
import com.ralnevan.android.social.common.People$OnGetUsersComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class to get data related to users.
 * This is a stateless object, all the methods are functions.
 */
public final class PeopleApi {
	
	public static void getFriends(String userIdParam, User.Field[] userFieldsParam,PagingOption optionParam,People$OnGetUsersComplete callbackParam) {
		
		// Null is checked before the format test; an empty string reaches isValidUserId and is
		// rejected there as an illegal format.
		if (userIdParam == null) {
        	
        	Error error = new Error();
        	error.setCode(400);
            error.setDescription("UserID is empty");
            callbackParam.onError(error);
		}
		else if(!isValidUserId(userIdParam)) {
			Error error = new Error();
        	error.setCode(400);
            error.setDescription("Illegal userId format");
            callbackParam.onError(error);
		}
		else
		{
			
			PagingOption option = optionParam;
	    	// A null option becomes a fresh PagingOption, so the caller's object is left untouched
	    	// in that case only.
	    	if (option == null) {
	    		option = new PagingOption();
	    	}
	    	// A start of 0 is read as unset and becomes 1, so start=0 and start=1 send the same
	    	// request. When the caller passes an option, this write changes the caller's object.
	    	if (option.start == 0) {
	    		// set default(start=1) to the value whose type is int.
	    		option.start = 1;
	    	}
	    	
	    	try {
	             RequestSender requestSender = ApiClientFactory.createApiClient(false);
	             
		         JSONObject data = new JSONObject();
		         // the option's attributes must be passed to json object.
	    		 data.put("startIndex", option.start);
	    		 data.put("count", option.count);
	    		 
	    		 //add the required fields to fetch
	    		 User.Field[] reqFields = withRequiredFields(userFieldsParam);
	    		 // Requested fields come first and the required ones are appended after them, so
	    		 // the response always carries the fields the response handlers read.
	    		 data.put("fields",User.fieldsToJsonArray(reqFields));
	    		 data.put("userId",userIdParam);
	    		
				 data.put("groupId","@friends");    
		    	 requestSender.send("people.get", data, new GetUsersResponseHandler(callbackParam));
	        }
	        catch (JSONException e) {
	            callbackParam.onError(new Error(ErrorMap.BAD_REQUEST, e));
	        } catch (SDKException e) {
	        	//if ralnevan is not initialized.
	        	callbackParam.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		    }
			
		}
	}
	
    /**
     * Retrieves the profile of a certain user.
     * 
     * @param userIdParam
     *            the user ID to retrieve information about
     * @param userFieldsParam
     *            the fields to fetch
     * @param callbackParam
     *            the callback to receive the result
     */
    public static void getUser(String userIdParam, final User.Field[] userFieldsParam, final People$OnGetUserComplete callbackParam) {
    	
        // Same checks and error texts as getFriends; every rejection is reported as code 400.
        if (userIdParam == null) {
                	
        	Error error = new Error();
        	error.setCode(400);
            error.setDescription("UserID is empty");
            callbackParam.onError(error);
        }
        else if(!isValidUserId(userIdParam))
        {
        	Error error = new Error();
        	error.setCode(400);
            error.setDescription("Illegal userId format");
            callbackParam.onError(error);	
        }
        else {
        	try {
	             RequestSender requestSender = ApiClientFactory.createApiClient(false);
	             
		         JSONObject data = new JSONObject();
		         
		         //add the required fields to fetch
	    		 User.Field[] reqFields = withRequiredFields(userFieldsParam);
	    		 data.put("fields",User.fieldsToJsonArray(reqFields));
	    		 data.put("userId",userIdParam);
	    		 
		    	 // There is no paging here; the single-user handler reports a response without an
		    	 // id as 404.
		    	 requestSender.send("people.get", data, new GetUserResponseHandler(callbackParam));
	        }
	        catch (JSONException e) {
	            callbackParam.onError(new Error(ErrorMap.BAD_REQUEST, e));
	        } catch (SDKException e) {
	        	//if ralnevan is not initialized.
	        	callbackParam.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		    }
        }
       
    }

    /**
     * Retrieves the profiles of a specific set of users.
     * 
     * @param userIdsParam
     *            the user ids to retrieve information about
     * @param userFieldsParam
     *            the fields to fetch
     * @param callbackParam
     *            the callback to receive the result
     */
    public static void getUsers(ArrayList<String> userIdsParam, final User.Field[] userFieldsParam, final People$OnGetUsersComplete callbackParam) {
    	// {"userId":["1","2","3"],"fields":["id","displayName","nickname"]}
    	if (userIdsParam != null && !userIdsParam.isEmpty()) { 
    		JSONArray useridjson=new JSONArray();
    		Iterator<String> iustr = userIdsParam.iterator();
    		int i = 0;
    		// at most 25 user ids are sent
    		while (iustr.hasNext() && i<25) {
    			String uid = iustr.next();
    			// A single bad id fails the whole call with its index, e.g. "element[3]", and
    			// nothing is sent. A null element fails here as well, because parsing null throws
    			// NumberFormatException.
    			if(!isValidUserId(uid)){
    			
    				Error error = new Error();
    	        	error.setCode(400);
    	            error.setDescription("the \"userIds\" is invalid. (element["+i+"] is not valid data)");
    	            callbackParam.onError(error);
    	            return;
    				
    			}
    			useridjson.put(uid);
    			i++;
    		}
    		try {
	             RequestSender requestSender = ApiClientFactory.createApiClient(false);
	             
		         JSONObject data = new JSONObject();
		         //add the required fields to fetch
	    		 data.put("userId",useridjson);
	    		 User.Field[] reqFields = withRequiredFields(userFieldsParam);
	    		 data.put("fields",User.fieldsToJsonArray(reqFields));
		    	 requestSender.send("people.get", data, new GetUsersResponseHandler(callbackParam));
	        }
	        catch (JSONException e) {
	            callbackParam.onError(new Error(ErrorMap.BAD_REQUEST, e));
	        } catch (SDKException e) {
	        	//if ralnevan is not initialized.
	        	callbackParam.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		    }
			
    	}else{
    			Error error = new Error();
            	error.setCode(400);
                error.setDescription("UserIDs are empty");
                callbackParam.onError(error);
    	}
    	
    }

    /**
     * Retrieves the profile of the current user (userId = "@me").
     * 
     * @param userFieldsParam
     *            the fields to fetch
     * @param callbackParam
     *            the callback to receive the result
     */
    public static void getMe(final User.Field[] userFieldsParam, final People$OnGetUserComplete callbackParam) {
    	
    	// "@me" is resolved by the server, so no user id validation applies here.
    	try {
	             RequestSender requestSender = ApiClientFactory.createApiClient(false);
	             
		         JSONObject data = new JSONObject();
		         //add the required fields to fetch
		         data.put("userId","@me");
	    		 User.Field[] reqFields = withRequiredFields(userFieldsParam);
	    		 data.put("fields",User.fieldsToJsonArray(reqFields));
		    	 requestSender.send("people.get", data, new GetUserResponseHandler(callbackParam));
	        }
	        catch (JSONException e) {
	            callbackParam.onError(new Error(ErrorMap.BAD_REQUEST, e));
	        } catch (SDKException e) {
	        	//if ralnevan is not initialized.
	        	callbackParam.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		    }
    }
    
    /**
     * Checks if userid is a long written in its canonical form
     * @param userIdParam user id to check
     * @return True if userid is a valid long, False otherwise
     */
    private static boolean isValidUserId(final String userIdParam) {
        // Accepts only strings that round-trip through Long: "0123456", "+5" and " 7" fail, while
        // "-3" passes. Values outside the long range throw and are rejected.
        boolean validUserId = false;
        try {
        	long id = Long.parseLong(userIdParam);
        	validUserId = String.valueOf(id).equals(userIdParam); // 0123456 should not yield a valid userId
        } catch (NumberFormatException e) {
        	Logger.debug("JPPeople", "catch NumberFormatException");
        }
        return validUserId;
    }
    
    /**
     * Builds the field list that is sent. With null input it uses DISPLAY_NAME, then appends the
     * seven required fields without duplicates, keeping the caller's order first. For example,
     * {NICKNAME} becomes NICKNAME, ID, HAS_APP, THUMBNAIL_URL, IS_VERIFIED, IS_FAMOUS, GRADE.
     * Duplicates already in the caller's array are kept.
     */
    private static User.Field[] withRequiredFields(User.Field[] fieldsParam) {
    	     
    	ArrayList<User.Field> fieldList = new ArrayList<User.Field>();
    	User.Field[] requiredFields = { 
    			User.Field.ID,
    			User.Field.NICKNAME,
    			User.Field.HAS_APP,
    			User.Field.THUMBNAIL_URL,
    			User.Field.IS_VERIFIED,
    			User.Field.IS_FAMOUS,
				User.Field.GRADE
    	};
    	
        if (fieldsParam == null) { //default
        	User.Field[] defaultUserFields = { User.Field.DISPLAY_NAME };
        	fieldsParam = defaultUserFields;
        }
        for (User.Field field:fieldsParam) {
        	fieldList.add(field);
        }
        for (User.Field field:requiredFields) {
        	if (!fieldList.contains(field)) {
        		fieldList.add(field);
        	}
        }
        User.Field[] fieldArr= new User.Field[fieldList.size()];
        fieldArr = fieldList.toArray(fieldArr);
        return fieldArr;		
    }

	/**
	 * Same as getFriends but filtered server-side to friends with hasApp equal to 1; it also
	 * mutates a caller-supplied option whose start is 0.
	 */
	public static void getFriendsWithApp(String userIdParam, User.Field[] userFieldsParam,PagingOption optionParam,People$OnGetUsersComplete callbackParam) {
		if (userIdParam == null) {
			Error error = new Error();
			error.setCode(400);
			error.setDescription("UserID is empty");
			callbackParam.onError(error);
		} else if (!isValidUserId(userIdParam)) {
			Error error = new Error();
			error.setCode(400);
			error.setDescription("Illegal userId format");
			callbackParam.onError(error);
		} else {
			PagingOption option = optionParam;
			if (option == null) {
				option = new PagingOption();
			}
			if (option.start == 0) {
				// set default(start=1) to the value whose type is int.
				option.start = 1;
			}

			try {
				RequestSender requestSender = ApiClientFactory.createApiClient(false);

				JSONObject data = new JSONObject();
				// the option's attributes must be passed to json object.
				data.put("startIndex", option.start);
				data.put("count", option.count);

				// add the required fields to fetch
				User.Field[] reqFields = withRequiredFields(userFieldsParam);
				data.put("fields", User.fieldsToJsonArray(reqFields));
				data.put("userId", userIdParam);

				data.put("groupId", "@friends");
				data.put("filterBy", "hasApp");
				data.put("filterOp", "equals");
				data.put("filterValue", 1);
				requestSender.send("people.get", data, new GetUsersResponseHandler(
						callbackParam));
			} catch (JSONException e) {
				callbackParam.onError(new Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {
				// if ralnevan is not initialized.
				callbackParam.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}

		}
	}
}
