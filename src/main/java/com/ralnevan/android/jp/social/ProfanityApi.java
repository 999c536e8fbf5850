package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.common.Profanity$OnCheckProfanityComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class to check strings for profanity
 * This is a stateless object, all the methods are functions.
 */
public final class ProfanityApi {
	
	/**
	 * Checks whether a text is a profane word
	 * 
	 * @param text - The String containing content to be checked.
	 * @param callback - Callback is invoked on success or error
	 */
	public static void checkProfanity(String text, final Profanity$OnCheckProfanityComplete callback) {
        
		try {
			// A null text is sent as an empty string, so the server still answers instead of the
			// call failing locally.
			if (text == null) {
				text = "";
			}
			RequestSender requestSender = ApiClientFactory.createApiClient(false);
			JSONObject data = new JSONObject();
			data.put("text", text);
			requestSender.send("profanity.check", data, new CheckProfanityResponseHandler(callback));
		}
		catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			//if ralnevan is not initialized.
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}
}
