/*
 * Turns the reply to an all-players score query into a list of LeaderboardTopScore objects plus
 * paging data for a listener. The scores come either from the "entry" array or, when there is
 * none, from the body as a single score. Paging always comes from the top-level body. Server
 * errors are passed on unchanged, failures to reach the server become NETWORK_UNAVAILABLE, and a
 * JSONException becomes SERVER_UNEXPECTED_RESPONSE.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.common.Leaderboard$OnGetTopScoresListComplete;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetTopScoresHandler extends JsonResponseHandler {
    protected Leaderboard$OnGetTopScoresListComplete callback;

    GetTopScoresHandler(Leaderboard$OnGetTopScoresListComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        Logger.debug("JPLeaderboard", "getTopScoresList - response from server:"
                + response);

        try {
            ArrayList<LeaderboardTopScore> scorelist = new ArrayList<LeaderboardTopScore>();
            LeaderboardTopScore score;
            // optJSONArray is null both when "entry" is missing and when it holds a non-array
            // value. Either case falls back to reading the body as one score.
            if (response.has("entry") && response.optJSONArray("entry") != null) {
                JSONArray scoresJSONArray = response.getJSONArray("entry");
                for (int i = 0; i < scoresJSONArray.length(); ++i) {
                    score = new LeaderboardTopScore(
                            scoresJSONArray.getJSONObject(i));
                    scorelist.add(score);
                }
            } else {
                score = new LeaderboardTopScore(response);
                // An empty user id marks "no score", so a reply with nothing to rank yields an
                // empty list instead of a blank entry.
                if (score.getUserId().length() > 0)
                    scorelist.add(score);
            }

            PagingResult pr = new PagingResult();
            // Paging is taken from the top level, never from individual entries.
            pr.setFromResponseJson(response);

            callback.onSuccess(scorelist, pr);
        } catch (JSONException e) {
            // A bad element anywhere in "entry" discards all scores read so far. The listener
            // receives SERVER_UNEXPECTED_RESPONSE.
            callback.onError(new Error(
                    ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
        }
    }

    @Override
    public final void onFailure(Error ralnevanError, JSONObject json_response) {
        Logger.e("JPLeaderboard", "getTopScoresList request failure"
                + ralnevanError.getCode() + ralnevanError.getDescription());

        callback.onError(ralnevanError);
    }

    @Override
    public final void onFailure(Throwable throwable, String response) {
        Logger.e("JPLeaderboard",
                "getTopScoresList request failure due to not connecting to the server: "
                        + throwable.getMessage());

        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
    }   
}
