package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for getRemoteNotificationsEnabled().
 *
 */
public interface RemoteNotification$OnGetRemoteNotificationsEnabledComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   enabled  boolean indicating whether remote notifications are enabled
     *
     */
    void onSuccess(boolean enabled);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
