package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.common.Service;

/**
 * Posted by openUserProfile for the native side's ralnevan_func_open_user_profile: opens the
 * user's profile on the platform; its closing reaches the native side.
 */
class MessageHandleTask implements Runnable {
    final KineticEngine engine;
    private final String user;

    MessageHandleTask(KineticEngine engine, String user) {
        this.engine = engine;
        this.user = user;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.openUserProfile(this.user, new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                bridge.onProfileDismissed();
            }
        });
    }
}
