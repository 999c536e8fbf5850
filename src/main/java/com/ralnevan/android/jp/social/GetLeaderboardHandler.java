/*
 * Turns the reply to a single-leaderboard request into one LeaderboardResponse for a listener.
 * There is no "entry" unpacking and no paging. Server errors are passed on unchanged, and failures
 * to reach the server are wrapped as NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardComplete;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class GetLeaderboardHandler extends JsonResponseHandler {
    protected Leaderboard$OnGetLeaderboardComplete callback;

    GetLeaderboardHandler(Leaderboard$OnGetLeaderboardComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // Success is logged under a different tag from the failure paths below, so filter on both
        // tags when tracing this request.
        Logger.debug("RalnevanJsonHttpResponseHandler",
                "getLeaderboard - response from server:" + response);

        // The whole body is parsed as one leaderboard and passed on without the id check that the
        // list handlers apply.
        LeaderboardResponse leaderboard = new LeaderboardResponse(response);
        callback.onSuccess(leaderboard);
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        // Unlike most sibling handlers, this message puts " - " between the error code and the
        // description.
        Logger.e("JPLeaderboard", "getLeaderboard - request failure"
                + ralnevanError.getCode() + " - " + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "getLeaderboard - request failure due to not connecting to the server: "
                        + throwable.getMessage());

        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }

}
