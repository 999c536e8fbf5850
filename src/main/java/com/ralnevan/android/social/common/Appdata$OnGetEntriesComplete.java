package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

import java.util.HashMap;

/**
 * Interface for receiving response for {@link Appdata#getEntries}.
 *
 */
public interface Appdata$OnGetEntriesComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   values   An object whose keys correspond to the keys of entries returned from
     *                   an app data store, and whose values correspond to values of entries returned.
     *
     */
    void onSuccess(HashMap values);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
