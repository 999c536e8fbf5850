package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

/**
 * Interface for receiving response for {@link Leaderboard#getFriendsScoresList}.
 *
 */
public interface Leaderboard$OnGetFriendsScoresListComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   scores      An array of leaderboard top scores. See {@link LeaderboardTopScore}.
     * @param   pagingInfo  Information about returned paged results.
     *
     */
    void onSuccess(ArrayList scores, PagingResult pagingInfo);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
