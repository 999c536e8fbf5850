package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.jp.Service;

/**
 * Posted for the native side's ralnevan_func_open_document_agreement: opens the platform's agreement page; its
 * closing reaches the native side.
 */
class HideLoadingViewTask implements Runnable {
    final KineticEngine engine;

    HideLoadingViewTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.openDocument(Service.DocumentType.AGREEMENT, new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                bridge.onAgreementDismissed();
            }
        });
    }
}
