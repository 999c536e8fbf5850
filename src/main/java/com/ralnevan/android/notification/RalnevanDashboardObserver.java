/*
 * Routes NotificationCenter events to two callbacks: id 0 calls onDashboardOpen and id 1 calls
 * onDashboardDismiss, while other ids and the data map are ignored.
 */
package com.ralnevan.android.notification;

import java.util.Map;

public abstract class RalnevanDashboardObserver implements Observer {
    @Override
    public final void onNotification(int notificationId, Map data) {
        // 0: dashboard opened, 1: dashboard dismissed
        if (notificationId == 0) {
            onDashboardOpen();
        } else if (notificationId == 1) {
            onDashboardDismiss();
        }
    }

    public abstract void onDashboardOpen();

    public abstract void onDashboardDismiss();
}
