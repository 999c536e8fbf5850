/*
 * Handles the appdata.delete reply. On success it reports back the keys the request was built
 * from, and it does not read the response body.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Appdata$OnDeleteEntriesComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class DeleteEntriesHandler extends JsonResponseHandler {
	protected Appdata$OnDeleteEntriesComplete callback;
	/**
	 * This is the list AppdataApi.deleteEntries serialized into the request.
	 */
	protected List keys;

	DeleteEntriesHandler(Appdata$OnDeleteEntriesComplete callback, List keys) {
		super(callback);
		this.callback = callback;
		this.keys = keys;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("JPAppdata", "deleteEntries request failure" + error.getCode() + " - " + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("JPAppdata", "deleteEntries request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		Logger.info("JPAppdata", "deleteEntries response from server:" + response);
		ArrayList deletedKeys = new ArrayList();
		// The keys are copied into a new ArrayList, so the callback gets its own list. Each
		// element is cast to String, so a non-String key throws ClassCastException.
		Iterator iterator = this.keys.iterator();

		while(iterator.hasNext()) {
			String key = (String)iterator.next();
			deletedKeys.add(key);
		}

		// The reported keys keep the order of the request's key list.
		this.callback.onSuccess(deletedKeys);
	}
}
