package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for {@link Leaderboard#getLeaderboard}.
 *
 */
public interface Leaderboard$OnGetLeaderboardComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   data  A returned leaderboard object.
     *
     */
    void onSuccess(LeaderboardResponse data);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
