package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.User;

/**
 * Interface for receiving response for {@link People#getUser} and {@link People#getCurrentUser}.
 *
 */
public interface People$OnGetUserComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   response  A returned user object.
     *
     */
    void onSuccess(User response);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
