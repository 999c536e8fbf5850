/*
 * Converts the blacklist.get reply into a list of user ids plus a PagingResult. Two reply shapes
 * are accepted: an "entry" array whose elements each carry targetId, or a single object with
 * targetId at the top level. Any parse failure is reported as SERVER_UNEXPECTED_RESPONSE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.Blacklist$OnCheckBlacklistComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlacklistCheckHandler extends JsonResponseHandler {
	protected Blacklist$OnCheckBlacklistComplete callback;
	/**
	 * This holds the paging option the request was sent with, and it is read only in the
	 * single-object branch.
	 */
	protected PagingOption paging;

	BlacklistCheckHandler(Blacklist$OnCheckBlacklistComplete callback, PagingOption paging) {
		super(callback);
		this.callback = callback;
		this.paging = paging;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("RalnevanJsonHttpResponseHandler", "get blacklist request failure" + error.getCode() + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("RalnevanJsonHttpResponseHandler", "get blacklist request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		Logger.info("RalnevanJsonHttpResponseHandler", "checkBlacklist response from server:" + response);

		try {
			ArrayList userIds = new ArrayList();
			PagingResult result = new PagingResult();
			if(response.has("entry")) {
				JSONArray entries = response.getJSONArray("entry");
				int index = 0;

				// The loop stops once index reaches the array length, so an empty "entry" array
				// gives an empty id list and still succeeds.
				while(true) {
					int length = entries.length();
					if(index >= length) {
						break;
					}

					JSONObject entry = entries.getJSONObject(index);
					String targetId = entry.getString("targetId");
					// Each targetId goes through User.stripUserId before it is added, in array
					// order.
					String userId = User.stripUserId(targetId);
					userIds.add(userId);
					++index;
				}
			} else {
				// A single entry comes back without the "entry" array
				String targetId = response.getString("targetId");
				String userId = User.stripUserId(targetId);
				userIds.add(userId);
				// For a single object, the result gets the requested start and count and a total
				// of 1 before setFromResponseJson runs.
				result.start = this.paging.start;
				result.count = this.paging.count;
				result.total = 1;
			}

			// This runs in both branches, after any values set by a branch.
			result.setFromResponseJson(response);
			this.callback.onSuccess(userIds, result);
		} catch (JSONException e) {
			Logger.error("JPBlacklist", "checkBlacklist - response from server had invalid data: " + response, e);
			// A missing targetId or a non-object array element lands here. The callback gets the
			// error and no partial list.
			this.callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
		}

	}
}
