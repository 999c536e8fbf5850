package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

/**
 * Interface for receiving response for {@link Leaderboard#getAllLeaderboards}.
 *
 */
public interface Leaderboard$OnGetAllLeaderboardsComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   data        An array of retrieved leaderboard objects.
     * @param   pagingInfo  Information about returned paged results.
     *
     */
    void onSuccess(ArrayList data, PagingResult pagingInfo);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
