/*
 * Parses the appdata.get reply into one HashMap from key to string value. Request and connection
 * failures are forwarded the same way as in the other handlers. Parse problems are reported as
 * INVALID_DATA.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.common.Appdata$OnGetEntriesComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetEntriesHandler extends com.ralnevan.android.network.JsonResponseHandler {
	protected Appdata$OnGetEntriesComplete callback;

	GetEntriesHandler(Appdata$OnGetEntriesComplete callback) {
		super(callback);
		this.callback = callback;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("JPAppdata", "getEntries - request failure" + error.getCode() + " - " + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("JPAppdata", "getEntries - request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			Logger.info("JPAppdata", "getEntries - response from server:" + response);
			// "entry" must be a JSON object; if it is missing or of another type, getJSONObject
			// throws and the error branch runs.
			JSONObject entry = response.getJSONObject("entry");
			HashMap entries = new HashMap();
			Iterator groupKeys = entry.keys();

			// Flattens the per-user objects under "entry" into one key/value map
			while(groupKeys.hasNext()) {
				String groupKey = (String)groupKeys.next();
				// Every value under "entry" must itself be an object, or the whole parse fails.
				JSONObject group = entry.getJSONObject(groupKey);
				Iterator keys = group.keys();

				while(keys.hasNext()) {
					String key = (String)keys.next();
					String value = group.getString(key);
					// For example, {"entry":{"u1":{"a":"1"},"u2":{"b":"2"}}} gives {a=1, b=2}. If
					// the same key appears under two groups, the one visited later wins, and
					// JSONObject.keys() does not fix that order.
					entries.put(key, value);
				}
			}

			// An empty "entry" object gives an empty map and still succeeds.
			this.callback.onSuccess(entries);
		} catch (JSONException e) {
			Logger.error("JPAppdata", "getEntries - response from server had invalid data: " + response, e);
			// Any failure drops the partly built map; the callback receives only the error.
			this.callback.onError(new Error(ErrorMap.INVALID_DATA, e));
		}

	}
}
