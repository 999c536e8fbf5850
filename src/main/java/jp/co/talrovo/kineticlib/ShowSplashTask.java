package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnGetRemoteNotificationsEnabledComplete;

/**
 * Posted by getRemoteNotificationRequest for the native side's ralnevan_func_get_remote_notification_request: asks the
 * platform whether push notifications are on.
 */
class ShowSplashTask implements Runnable {
    final KineticEngine engine;

    ShowSplashTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification$OnGetRemoteNotificationsEnabledComplete() {
            @Override
            public void onSuccess(boolean enabled) {
                bridge.onRemoteNotificationState(enabled);
            }

            @Override
            public void onError(Error error) {
                bridge.onGetRemoteError(error.getCode(), error.getDescription());
            }
        });
    }
}
