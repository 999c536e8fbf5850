package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

/**
 * Interface for receiving response for {@link Blacklist#checkBlacklist}.
 *
 */
public interface Blacklist$OnCheckBlacklistComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   users       An array of User objects blacklisted.
     * @param   pagingInfo  Information about returned paged results.
     *
     */
    void onSuccess(ArrayList users, PagingResult pagingInfo);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
