package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for {@link Auth#authorizeToken}.
 *
 */
public interface Auth$OnAuthorizeTokenComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   string  platform response
     *
     */
    void onSuccess(String string);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
