/*
 * Turns the reply to an app-wide leaderboard query into a list of LeaderboardResponse objects plus
 * paging data for a listener. onSuccess reads the "entry" array when there is one and otherwise
 * treats the whole body as a single leaderboard. The same top-level body then fills a
 * PagingResult. Server errors are passed on unchanged, failures to reach the server become
 * NETWORK_UNAVAILABLE, and JSON parse errors become SERVER_UNEXPECTED_RESPONSE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.common.Leaderboard$OnGetAllLeaderboardsComplete;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetAllLeaderboardsHandler extends JsonResponseHandler {
    protected Leaderboard$OnGetAllLeaderboardsComplete callback;

    GetAllLeaderboardsHandler(Leaderboard$OnGetAllLeaderboardsComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLeaderboard", "getAllLeaderboards - response from server:"
                + response);

        try {
            ArrayList<LeaderboardResponse> leaderboardList = new ArrayList<LeaderboardResponse>();
            LeaderboardResponse leaderboard;
            // optJSONArray returns null when "entry" is missing or is not an array. A body such as
            // {"entry": {...}} therefore takes the single-object branch.
            if (response.has("entry") && response.optJSONArray("entry") != null) {
                JSONArray leaderboardsJSONArray = response
                        .getJSONArray("entry");
                for (int i = 0; i < leaderboardsJSONArray.length(); ++i) {
                    leaderboard = new LeaderboardResponse(
                            leaderboardsJSONArray.getJSONObject(i));
                    leaderboardList.add(leaderboard);
                }
            } else {
                leaderboard = new LeaderboardResponse(response);
                // An object with an empty id is skipped, so a body that holds no leaderboard gives
                // an empty list instead of one blank entry.
                if (leaderboard.getId().length() > 0)
                    leaderboardList.add(leaderboard);
            }

            PagingResult pr = new PagingResult();
            // Paging is read from the top-level body in both branches, never from the individual
            // entries.
            pr.setFromResponseJson(response);

            callback.onSuccess(leaderboardList, pr);
        } catch (JSONException e) {
            // A JSONException, for example an "entry" element that is not an object, drops the
            // list built so far. The listener gets this error instead of a partial result.
            callback.onError(new Error(
                    ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
        }
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "getAllLeaderboards request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        // The server's Error object is passed through as is; json_response is only available here
        // and is not used.
        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "getAllLeaderboards request failure due to not connecting to the server: "
                        + throwable.getMessage());

        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }
}
