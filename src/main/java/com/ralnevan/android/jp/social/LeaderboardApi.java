package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.common.Leaderboard$Field;
import com.ralnevan.android.social.common.Leaderboard$OnDeleteCurrentUserScoreComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetAllLeaderboardsComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetFriendsScoresListComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardsComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetScoreComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetTopScoresListComplete;
import com.ralnevan.android.social.common.Leaderboard$OnUpdateCurrentUserScoreComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for leaderboard and score requests. Each method builds a JSON parameter
 * object, sends it through a fresh request sender and reports the outcome only through the
 * callback. Failures while building the request are mapped to error codes here and are never
 * thrown to the caller.
 */
public final class LeaderboardApi {
    /**
     * Converts a field selection to a JSON array of field keys. A null selection yields an empty
     * array, the same result as an empty selection.
     */
    private static JSONArray fieldsToJson(Leaderboard$Field[] fields) {
        JSONArray jsonFields = new JSONArray();
        if (fields == null) {
            // The default field list is built but left unused; a null
            // selection sends an empty field list.
            Leaderboard$Field[] defaultFields = new Leaderboard$Field[] {
                    Leaderboard$Field.ID, Leaderboard$Field.APP_ID,
                    Leaderboard$Field.TITLE, Leaderboard$Field.FORMAT,
                    Leaderboard$Field.PRECISION, Leaderboard$Field.ICON_URL,
                    Leaderboard$Field.ALLOW_LOWER_SCORE,
                    Leaderboard$Field.REVERSE,
                    Leaderboard$Field.DEFAULT_SCORE,
                    Leaderboard$Field.ARCHIVED, Leaderboard$Field.PUBLISHED,
                    Leaderboard$Field.UPDATED };
        } else {
            // Keys keep the caller's order, and duplicates are sent as given.
            for (Leaderboard$Field field : fields)
                jsonFields.put(field.getKey());
        }
        return jsonFields;
    }

    /**
     * Send the current player's score
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param score
     *            the score of the player should send
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void updateScore(String leaderboardId, double score,
            Leaderboard$OnUpdateCurrentUserScoreComplete callback) {
        // Every public method follows the same pattern. A JSONException while building parameters
        // becomes BAD_REQUEST, and an SDKException from the factory becomes
        // RALNEVAN_NOT_INITIALIZED. The callback must be non-null on these paths.
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            // "@app", "@me" and "@self" are symbolic selectors sent as literal strings in place of
            // concrete IDs.
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            userIdParam.put("userId", "@me");
            userIdParam.put("groupId", "@self");
            // The score is nested as an object with a single "value" key rather than sent as a
            // bare number. JSONObject rejects NaN and infinite doubles with a JSONException, which
            // reaches the callback as BAD_REQUEST.
            userIdParam.put("score", new JSONObject().put("value", score));
            // Only the "value" field is requested back from the update.
            userIdParam.put("fields", new JSONArray().put("value"));

            requestSender.sendRequest("scores.update", userIdParam,
                    new UpdateScoreHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Delete the current player's leaderboard score entry
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void deleteScore(String leaderboardId,
            Leaderboard$OnDeleteCurrentUserScoreComplete callback) {
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            // This request carries the same selectors as the update but sends no score and no
            // field list.
            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            userIdParam.put("userId", "@me");
            userIdParam.put("groupId", "@self");

            requestSender.sendRequest("scores.delete", userIdParam,
                    new DeleteScoreHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get a user's score entry
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param userId
     *            The user ID of the player
     * @param fields
     *            field - indicate what related information is needed
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getScore(String leaderboardId, String userId,
            Leaderboard$Field[] fields, Leaderboard$OnGetScoreComplete callback) {

        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            // Unlike the other score calls, this one takes the user ID from the caller rather than
            // using "@me".
            userIdParam.put("userId", userId);
            userIdParam.put("groupId", "@self");
            userIdParam.put("fields", fieldsToJson(fields));

            requestSender.sendRequest("scores.get", userIdParam, new GetScoreHandler(
                    callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get a list of current user's friend's scores
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param fields
     *            field - indicate what related information is needed
     * @param startCountOptions
     *            Controls paging for the request
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getFriendsScores(String leaderboardId,
            Leaderboard$Field[] fields, PagingOption startCountOptions,
            Leaderboard$OnGetFriendsScoresListComplete callback) {
        // Friends' scores are selected through the "@friends" group. A null paging option throws a
        // NullPointerException, which none of the catch clauses handle.
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            userIdParam.put("userId", "@me");
            userIdParam.put("groupId", "@friends");
            // Paging values are copied straight from the option, with no range check here.
            userIdParam.put("startIndex", startCountOptions.start);
            userIdParam.put("count", startCountOptions.count);
            userIdParam.put("fields", fieldsToJson(fields));

            requestSender.sendRequest("scores.get", userIdParam,
                    new GetFriendsScoresHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get the top scores of all players
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param fields
     *            field - indicate what related information is needed
     * @param startCountOptions
     *            Controls paging for the request
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getTopScores(String leaderboardId,
            Leaderboard$Field[] fields, PagingOption startCountOptions,
            Leaderboard$OnGetTopScoresListComplete callback) {
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            userIdParam.put("userId", "@me");
            // "@all" selects every player's scores. The user selector stays "@me" here as well.
            userIdParam.put("groupId", "@all");
            userIdParam.put("startIndex", startCountOptions.start);
            userIdParam.put("count", startCountOptions.count);
            userIdParam.put("fields", fieldsToJson(fields));

            requestSender.sendRequest("scores.get", userIdParam, new GetTopScoresHandler(
                    callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get leaderboard information
     * 
     * @param leaderboardId
     *            the leaderboard ID
     * @param fields
     *            field - indicate what related information is needed
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getLeaderboard(String leaderboardId,
            Leaderboard$Field[] fields, Leaderboard$OnGetLeaderboardComplete callback) {

        // This method is the only one that rejects a null ID before sending. In that case it
        // reports BAD_REQUEST without creating a request sender.
        if (leaderboardId == null) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST));
            return;
        }

        try {

            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            userIdParam.put("leaderboardId", leaderboardId);
            userIdParam.put("fields", fieldsToJson(fields));

            requestSender.sendRequest("leaderboards.get", userIdParam,
                    new GetLeaderboardHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get list of leaderboards information
     * 
     * @param leaderboardIds
     *            the leaderboard IDs
     * @param fields
     *            field - indicate what related information is needed
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getLeaderboards(ArrayList leaderboardIds,
            Leaderboard$Field[] fields, Leaderboard$OnGetLeaderboardsComplete callback) {
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            userIdParam.put("appId", "@app");
            // The list is wrapped as a JSON array under the same "leaderboardId" key used for a
            // single ID. Elements are not type-checked.
            userIdParam.put("leaderboardId", new JSONArray(leaderboardIds));
            userIdParam.put("fields", fieldsToJson(fields));

            requestSender.sendRequest("leaderboards.get", userIdParam,
                    new GetLeaderboardsHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }

    /**
     * Get information of all leaderboards in a game
     * 
     * @param fields
     *            field - indicate what related information is needed
     * @param callback
     *            a callback to perform action when done
     * 
     */
    public static void getAllLeaderboards(Leaderboard$Field[] fields,
            Leaderboard$OnGetAllLeaderboardsComplete callback) {
        try {
            RequestSender requestSender = ApiClientFactory.createApiClient(false);

            JSONObject userIdParam = new JSONObject();
            // No "leaderboardId" is sent, so this "leaderboards.get" request is distinguished from
            // the single and list variants only by that missing key.
            userIdParam.put("fields", fieldsToJson(fields));
            userIdParam.put("appId", "@app");

            requestSender.sendRequest("leaderboards.get", userIdParam,
                    new GetAllLeaderboardsHandler(callback));
        } catch (JSONException jsonException) {
            callback.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
        } catch (SDKException ralnevanSDKException) {
            callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED,
                    ralnevanSDKException));
        }
    }
}
