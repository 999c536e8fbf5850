/*
 * Handles the appdata.update reply. On success it reports the keys of the map that was sent, and
 * the response body is only logged.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.common.Appdata$OnUpdateEntriesComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class UpdateEntriesHandler extends com.ralnevan.android.network.JsonResponseHandler {
	protected Appdata$OnUpdateEntriesComplete callback;
	/**
	 * This is the map that updateEntries serialized into the request.
	 */
	protected Map entries;

	UpdateEntriesHandler(Appdata$OnUpdateEntriesComplete callback, Map entries) {
		super(callback);
		this.callback = callback;
		this.entries = entries;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("JPAppdata", "updateEntries request failure" + error.getCode() + " - " + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("JPAppdata", "updateEntries request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		Logger.info("JPAppdata", "updateEntries response from server:" + response);
		// The key set is copied into a new list when the reply arrives. Its order follows the
		// map's iteration order, not the order in which the caller inserted the keys.
		this.callback.onSuccess(new ArrayList(this.entries.keySet()));
	}
}
