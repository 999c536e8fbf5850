/*
 * Turns the reply to a score update into a LeaderboardTopScore for a listener. A parsed JSON body
 * becomes the resulting score, a server-reported Error is passed on unchanged, and a failure to
 * reach the server is wrapped as NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Leaderboard$OnUpdateCurrentUserScoreComplete;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class UpdateScoreHandler extends JsonResponseHandler {

    /**
     * Kept with its specific listener type so that onSuccess can hand over the resulting score;
     * the superclass also receives this object.
     */
    protected Leaderboard$OnUpdateCurrentUserScoreComplete callback;

    UpdateScoreHandler(Leaderboard$OnUpdateCurrentUserScoreComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLeaderboard", "updateCurrentUserScore - response from server:"
                + response);

        // The whole reply is read as one score, with no "entry" unpacking and no empty-id check,
        // so the listener gets whatever the body holds.
        LeaderboardTopScore score = new LeaderboardTopScore(response);

        callback.onSuccess(score);
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "updateCurrentUserScore request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "updateCurrentUserScore request failure due to not connecting to the server: "
                        + throwable.getMessage());

        // The throwable becomes the cause of the new Error, and the raw response string is not
        // used.
        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }

}
