package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for {@link Leaderboard#getScore}.
 *
 */
public interface Leaderboard$OnGetScoreComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   data        A returned leaderboard top score object.
     * See {@link LeaderboardTopScore}.
     *
     */
    void onSuccess(LeaderboardTopScore data);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
