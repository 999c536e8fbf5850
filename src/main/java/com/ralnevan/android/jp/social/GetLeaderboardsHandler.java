/*
 * Turns the reply to a request for a given set of leaderboard IDs into a list of
 * LeaderboardResponse objects plus paging data for a listener. When the body holds an "entry"
 * array, each element becomes one leaderboard. Otherwise the body itself is read as one
 * leaderboard. Server errors are passed on unchanged, failures to reach the server become
 * NETWORK_UNAVAILABLE, and JSON parse errors become SERVER_UNEXPECTED_RESPONSE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardsComplete;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetLeaderboardsHandler extends JsonResponseHandler {
    protected Leaderboard$OnGetLeaderboardsComplete callback;

    GetLeaderboardsHandler(Leaderboard$OnGetLeaderboardsComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // Success is logged under a different tag from the failure paths, so a log filter needs
        // both tags.
        Logger.debug("RalnevanJsonHttpResponseHandler",
                "getLeaderboards - response from server:" + response);

        try {
            ArrayList<LeaderboardResponse> list = new ArrayList<LeaderboardResponse>();
            LeaderboardResponse leaderboard;
            // A reply whose "entry" is not an array, such as a single object, fails optJSONArray
            // and is handled by the single-object branch.
            if (response.has("entry") && response.optJSONArray("entry") != null) {
                JSONArray leaderboardsJSONArray = response
                        .getJSONArray("entry");
                for (int i = 0; i < leaderboardsJSONArray.length(); ++i) {
                    leaderboard = new LeaderboardResponse(
                            leaderboardsJSONArray.getJSONObject(i));
                    list.add(leaderboard);
                }
            } else {
                leaderboard = new LeaderboardResponse(response);
                // The lone leaderboard is added only if its id is non-empty. For example, a reply
                // for IDs that match nothing yields an empty list.
                if (leaderboard.getId().length() > 0)
                    list.add(leaderboard);
            }

            PagingResult pr = new PagingResult();
            // The PagingResult is built from the top-level body whichever branch ran.
            pr.setFromResponseJson(response);

            callback.onSuccess(list, pr);
        } catch (JSONException e) {
            // If an array element cannot be read as an object, the partly filled list is discarded
            // and the listener receives SERVER_UNEXPECTED_RESPONSE.
            callback.onError(new Error(
                    ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
        }
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "getLeaderboards - request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "getLeaderboards - request failure due to not connecting to the server: "
                        + throwable.getMessage());

        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }   
}
