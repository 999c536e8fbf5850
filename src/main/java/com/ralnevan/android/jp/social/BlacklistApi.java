/*
 * Queries blacklist.get for a user across groupId "@all", optionally narrowed to one personId,
 * with startIndex and count taken from a PagingOption. A null personId and a null paging option
 * fall back to defaults. An empty or null userId is rejected with 400 without sending.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.common.Blacklist$OnCheckBlacklistComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlacklistApi {
	public static void checkBlacklist(String userId, String personId, PagingOption pagingOption, Blacklist$OnCheckBlacklistComplete callback) {
		if(userId != null && userId.length() != 0) {
			String targetPersonId;
			// Null becomes "", so the length check below leaves out personId for both null and
			// empty input.
			if(personId == null) {
				targetPersonId = "";
			} else {
				targetPersonId = personId;
			}

			PagingOption option;
			if(pagingOption == null) {
				// When none is given, the default start and count come from PagingOption's own
				// constructor.
				option = new PagingOption();
			} else {
				option = pagingOption;
			}

			boolean production = false;

			try {
				RequestSender sender = ApiClientFactory.createApiClient(production);
				JSONObject params = new JSONObject();
				params.put("userId", userId);
				params.put("groupId", "@all");
				if(targetPersonId.length() != 0) {
					params.put("personId", targetPersonId);
				}

				params.put("startIndex", option.start);
				params.put("count", option.count);
				// The handler receives the same option so it can fill in paging for a
				// single-object reply.
				sender.send("blacklist.get", params, new BlacklistCheckHandler(callback, option));
			} catch (JSONException e) {
				callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {
				callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}

		} else {
			// The 400 error is built through setters, and no request is sent.
			Error error = new Error();
			error.setCode(400);
			error.setDescription("userId should not be empty");
			callback.onError(error);
		}
	}
}
