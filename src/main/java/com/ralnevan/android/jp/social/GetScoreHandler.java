/*
 * Turns the reply to a single score lookup into one LeaderboardTopScore for a listener. Server
 * errors are passed on unchanged, and failures to reach the server are wrapped as
 * NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Leaderboard$OnGetScoreComplete;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class GetScoreHandler extends JsonResponseHandler {
    /**
     * Kept with the score-listener type so that onSuccess can pass a typed score; the superclass
     * receives the same object.
     */
    protected Leaderboard$OnGetScoreComplete callback;

    GetScoreHandler(Leaderboard$OnGetScoreComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLeaderboard", "getScore - response from server:" + response);

        // The whole body is read as one score, with no "entry" unpacking and no check for an empty
        // user id.
        LeaderboardTopScore score = new LeaderboardTopScore(response);
        callback.onSuccess(score);
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "getScore request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "getScore request failure due to not connecting to the server: "
                        + throwable.getMessage());

        // The throwable becomes the cause of the Error, and the raw response text is dropped.
        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }
}
