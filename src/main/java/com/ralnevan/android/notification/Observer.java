/*
 * Callback interface for NotificationCenter, invoked on the main thread for each notification.
 */
package com.ralnevan.android.notification;

import java.util.Map;

public interface Observer {

    public void onNotification(int notificationId, Map data);
}
