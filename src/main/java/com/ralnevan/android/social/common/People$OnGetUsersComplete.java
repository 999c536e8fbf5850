package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

/**
 * Interface for receiving response for {@link People#getUsers}, {@link People#getFriends}
 * and {@link People#getFriendsWithGame}.
 *
 */
public interface People$OnGetUsersComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   response    An array of returned user objects.
     * @param   pagingInfo  Information about returned paged results.
     *
     */
    void onSuccess(ArrayList response, PagingResult pagingInfo);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
