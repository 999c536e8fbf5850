/*
 * Three static calls read, write and delete key/value app data, each sending appId "@app", userId
 * "@me" and groupId "@self" and passing the reply to a matching handler. The delete and update
 * calls hand their input collection to the handler as well, so success is reported in terms of
 * what was sent. Empty or null input is treated differently by each method: delete reports
 * BAD_REQUEST, get sends an empty key list, and update reports success with null without sending
 * anything. Setup failures go to onError as BAD_REQUEST or RALNEVAN_NOT_INITIALIZED.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.common.Appdata$OnDeleteEntriesComplete;
import com.ralnevan.android.social.common.Appdata$OnGetEntriesComplete;
import com.ralnevan.android.social.common.Appdata$OnUpdateEntriesComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppdataApi {
	public static void deleteEntries(ArrayList keys, Appdata$OnDeleteEntriesComplete callback) {
		if(keys != null && !keys.isEmpty()) {
			boolean production = false;

			try {
				RequestSender sender = ApiClientFactory.createApiClient(production);
				JSONObject params = new JSONObject();
				// new JSONArray(Collection) builds the array from the list's elements in list
				// order.
				params.put("keys", new JSONArray(keys));
				params.put("appId", "@app");
				params.put("userId", "@me");
				params.put("groupId", "@self");
				// The handler stores the same keys list object, and it reports that list's
				// contents back on success.
				sender.send("appdata.delete", params, new DeleteEntriesHandler(callback, keys));
			} catch (JSONException e) {
				callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {
				callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}
		} else {
			Logger.debug("JPAppdata", "Keys for delete is not specified.");
			// No request is sent for a null or empty key list.
			callback.onError(new Error(ErrorMap.BAD_REQUEST));
		}

	}

	public static void getEntries(ArrayList keys, Appdata$OnGetEntriesComplete callback) {
		ArrayList requestedKeys;
		// A null key list becomes an empty one, so the request still goes out with "keys": [].
		if(keys == null) {
			requestedKeys = new ArrayList();
		} else {
			requestedKeys = keys;
		}

		try {
			JSONArray keyArray = new JSONArray();
			// Keys are added one by one as plain objects, with no cast, so any element type is
			// passed to JSONArray.put.
			Iterator iterator = requestedKeys.iterator();

			while(iterator.hasNext()) {
				Object key = iterator.next();
				keyArray.put(key);
			}

			boolean production = false;
			RequestSender sender = ApiClientFactory.createApiClient(production);
			JSONObject params = new JSONObject();
			params.put("keys", keyArray);
			params.put("appId", "@app");
			params.put("userId", "@me");
			params.put("groupId", "@self");
			sender.send("appdata.get", params, new GetEntriesHandler(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}

	public static void updateEntries(HashMap entries, Appdata$OnUpdateEntriesComplete callback) {
		if(entries != null && !entries.isEmpty()) {
			boolean production = false;

			try {
				RequestSender sender = ApiClientFactory.createApiClient(production);
				JSONObject params = new JSONObject();
				JSONArray fields = new JSONArray();
				JSONObject data = new JSONObject();
				Iterator iterator = entries.entrySet().iterator();

				while(iterator.hasNext()) {
					// Every key and every value is cast to String, so a non-String entry throws
					// ClassCastException, which is not caught here.
					Map.Entry entry = (Map.Entry)iterator.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					// fields lists every key and data maps each key to its value; for example
					// {"a":"1"} gives fields ["a"] and data {"a":"1"}.
					fields.put(key);
					data.put(key, value);
				}

				params.put("fields", fields);
				params.put("data", data);
				params.put("appId", "@app");
				params.put("userId", "@me");
				params.put("groupId", "@self");
				// The entries map goes to the handler so it can report the sent keys as updated.
				sender.send("appdata.update", params, new UpdateEntriesHandler(callback, entries));
			} catch (JSONException e) {
				callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {
				callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}
		} else {
			Logger.debug("JPAppdata", "Entries for update is not specified.");
			// An empty or null map is reported as success with null, and no request is made.
			callback.onSuccess(null);
		}

	}
}
