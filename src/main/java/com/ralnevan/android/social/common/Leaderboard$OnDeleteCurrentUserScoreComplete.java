package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for {@link Leaderboard#deleteCurrentUserScore}.
 *
 */
public interface Leaderboard$OnDeleteCurrentUserScoreComplete {
    /**
     * Called when platform returns success response.
     */
    void onSuccess();

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
