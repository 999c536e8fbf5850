/*
 * Turns the outcome of a score-delete request into a call on a delete-complete listener. A parsed
 * JSON reply becomes a no-argument success, a server-reported Error is passed on unchanged, and a
 * failure to reach the server is wrapped as NETWORK_UNAVAILABLE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Leaderboard$OnDeleteCurrentUserScoreComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONObject;

public final class DeleteScoreHandler extends JsonResponseHandler {
    /**
     * Kept with its specific listener type so that onSuccess can call the no-argument success
     * method; the same object is also given to the superclass.
     */
    protected Leaderboard$OnDeleteCurrentUserScoreComplete callback;

    DeleteScoreHandler(Leaderboard$OnDeleteCurrentUserScoreComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLeaderboard", "deleteCurrentUserScore - response from server:"
                + response);

        // The reply body is only logged, and nothing from it reaches the listener.
        callback.onSuccess();
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "deleteCurrentUserScore request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "deleteCurrentUserScore request failure due to not connecting to the server: "
                        + throwable.getMessage());

        // The throwable becomes the cause of the new Error, and the raw response string is
        // dropped.
        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }
}
