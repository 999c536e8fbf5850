/*
 * Sends the enabled flag to the platform's push-notification setting and relays the outcome to the
 * bridge. On success it makes a plain success call; on failure it passes the error's code and
 * description.
 */
package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnSetRemoteNotificationsEnabledComplete;

/**
 * Posted by setRemoteNotificationsEnabled for the native side's ralnevan_func_set_remote_notification_request: turns
 * the platform's push notifications on or off.
 */
class FullscreenTask implements Runnable {
    final KineticEngine engine;
    private final boolean enabled;

    FullscreenTask(KineticEngine engine, boolean enabled) {
        this.engine = engine;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        // The outcome comes back through the callback, so run returns before the setting has been
        // applied.
        RemoteNotification.setRemoteNotificationsEnabled(this.enabled, new RemoteNotification$OnSetRemoteNotificationsEnabledComplete() {
            @Override
            public void onSuccess() {
                bridge.onRemoteNotificationSet();
            }

            @Override
            public void onError(Error error) {
                bridge.onRemoteError(error.getCode(), error.getDescription());
            }
        });
    }
}
