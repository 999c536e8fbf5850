package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for {@link Profanity#checkProfanity}.
 *
 */
public interface Profanity$OnCheckProfanityComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   isProfane  Indicates whether the string contains profanity.
     *
     */
    void onSuccess(boolean isProfane);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
