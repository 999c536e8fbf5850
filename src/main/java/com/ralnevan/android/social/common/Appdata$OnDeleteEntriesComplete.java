package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

import java.util.ArrayList;

/**
 * Interface for receiving response for {@link Appdata#deleteEntries}.
 *
 */
public interface Appdata$OnDeleteEntriesComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   keys   An array of keys of entries deleted from an app data store.
     *
     */
    void onSuccess(ArrayList keys);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
