package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.common.Service;

/**
 * Posted by openPortal for the native side's ralnevan_func_open_portal: opens the platform's
 * portal; its closing reaches the native side.
 */
class HideCloseButtonTask implements Runnable {
    final KineticEngine engine;

    HideCloseButtonTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.launchPortalApp(new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                bridge.onPortalDismissed();
            }
        });
    }
}
