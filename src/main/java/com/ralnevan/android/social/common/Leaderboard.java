package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.LeaderboardApi;
import com.ralnevan.android.social.PagingOption;

import java.util.ArrayList;

/**
 * OpenSocial Leaderboard interface.
 *
 */
public class Leaderboard {

    /**
     * Deletes the score of the current user.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param listener       Listener expected to receive results. See {@link Leaderboard$OnDeleteCurrentUserScoreComplete}.
     *
     */
    public static void deleteCurrentUserScore(String leaderboardId,
                                              Leaderboard$OnDeleteCurrentUserScoreComplete listener) {
        // The public name deleteCurrentUserScore maps to LeaderboardApi.deleteScore. Outside Japan
        // and Korea nothing is deleted and the listener gets no call.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.deleteScore(leaderboardId, listener);
            }
        } else {
            LeaderboardApi.deleteScore(leaderboardId, listener);
        }
    }

    /**
     * Returns information about all of the leaderboards registered
     * for an application's developer. The result can be paged.
     *
     * @param fields    Leaderboard fields to retrieve.  See {@link Leaderboard$Field}.
     * @param listener  Listener expected to receive results. See {@link Leaderboard$OnGetAllLeaderboardsComplete}.
     *
     */
    public static void getAllLeaderboards(Leaderboard$Field[] fields, Leaderboard$OnGetAllLeaderboardsComplete listener) {
        // Outside the Japan and Korea regions no request is made and the listener is never called.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getAllLeaderboards(fields, listener);
            }
        } else {
            LeaderboardApi.getAllLeaderboards(fields, listener);
        }
    }

    /**
     * Returns ranked scores of all friends of current user.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param fields         Score fields to retrieve.  See {@link Leaderboard$Field}.
     * @param pagingOption   Option for paging.
     * @param listener       Listener expected to receive results. See {@link Leaderboard$OnGetFriendsScoresListComplete}.
     *
     */
    public static void getFriendsScoresList(String leaderboardId, Leaderboard$Field[] fields,
                                            PagingOption pagingOption,
                                            Leaderboard$OnGetFriendsScoresListComplete listener) {
        // The public name getFriendsScoresList maps to LeaderboardApi.getFriendsScores. Paging
        // goes through unchanged, and regions other than Japan and Korea get no callback.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getFriendsScores(leaderboardId, fields, pagingOption, listener);
            }
        } else {
            LeaderboardApi.getFriendsScores(leaderboardId, fields, pagingOption, listener);
        }
    }

    /**
     * Returns a leaderboard object with the specified id.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param fields         Leaderboard fields to retrieve.  See {@link Leaderboard$Field}.
     * @param listener       Listener expected to receive results. See {@link Leaderboard$OnGetLeaderboardComplete}.
     *
     */
    public static void getLeaderboard(String leaderboardId, Leaderboard$Field[] fields,
                                      Leaderboard$OnGetLeaderboardComplete listener) {
        // The fields array goes through as given. In regions other than Japan and Korea the
        // listener never receives a LeaderboardResponse or an error.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getLeaderboard(leaderboardId, fields, listener);
            }
        } else {
            LeaderboardApi.getLeaderboard(leaderboardId, fields, listener);
        }
    }

    /**
     * Returns leaderboards with the given leaderboard ids.
     *
     * @param ids       An array of leaderboard ids to retrieve.
     * @param fields    Leaderboard fields to retrieve.  See {@link Leaderboard$Field}.
     * @param listener  Listener expected to receive results. See {@link Leaderboard$OnGetLeaderboardsComplete}.
     *
     */
    public static void getLeaderboards(ArrayList ids, Leaderboard$Field[] fields,
                                       Leaderboard$OnGetLeaderboardsComplete listener) {
        // The ids list goes through unchanged. Outside Japan and Korea no request is made and no
        // callback follows.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getLeaderboards(ids, fields, listener);
            }
        } else {
            LeaderboardApi.getLeaderboards(ids, fields, listener);
        }
    }

    /**
     * Returns the score of the given user.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param userId         User ID.
     * @param fields         Score fields to retrieve.  See {@link Leaderboard$Field}.
     * @param listener       Listener expected to receive results. See {@link Leaderboard$OnGetScoreComplete}.
     *
     */
    public static void getScore(String leaderboardId, String userId, Leaderboard$Field[] fields, Leaderboard$OnGetScoreComplete listener) {
        // userId names the user whose score is read. Outside Japan and Korea the listener is never
        // called.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getScore(leaderboardId, userId, fields, listener);
            }
        } else {
            LeaderboardApi.getScore(leaderboardId, userId, fields, listener);
        }
    }

    /**
     * Returns top scores of a leaderboard per the paging options.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param fields         Score fields to retrieve.  See {@link Leaderboard$Field}.
     * @param pagingOption   Option for paging.
     * @param listener       Listener expected to receive results. See {@link Leaderboard$OnGetTopScoresListComplete}.
     *
     */
    public static void getTopScoresList(String leaderboardId, Leaderboard$Field[] fields,
                                        PagingOption pagingOption,
                                        Leaderboard$OnGetTopScoresListComplete listener) {
        // The public name getTopScoresList maps to LeaderboardApi.getTopScores. Regions other than
        // Japan and Korea return silently.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.getTopScores(leaderboardId, fields, pagingOption, listener);
            }
        } else {
            LeaderboardApi.getTopScores(leaderboardId, fields, pagingOption, listener);
        }
    }

    /**
     * Updates the score of the current user.
     *
     * @param leaderboardId  The unique identifier of a leaderboard.
     * @param newValue       The new score value
     * @param listener       Listener expected to receive results.  See {@link Leaderboard$OnUpdateCurrentUserScoreComplete}.
     *
     */
    public static void updateCurrentUserScore(String leaderboardId, double newValue,
                                              Leaderboard$OnUpdateCurrentUserScoreComplete listener) {
        // The public name updateCurrentUserScore maps to LeaderboardApi.updateScore, and the
        // double score goes through as is. Outside Japan and Korea the score is not sent and no
        // callback is made.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                LeaderboardApi.updateScore(leaderboardId, newValue, listener);
            }
        } else {
            LeaderboardApi.updateScore(leaderboardId, newValue, listener);
        }
    }
}
