package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Interface for receiving response for send().
 *
 */
public interface RemoteNotification$OnSendComplete {
    /**
     * Called when platform returns success response.
     *
     * @param   response  RemoteNotificationResponse object if successfully sent, null otherwise
     *
     */
    void onSuccess(RemoteNotificationResponse response);

    /**
     * Called when platform returns error response.
     *
     * @param   error  An error object specifying the cause of error.
     *
     */
    void onError(Error error);
}
