package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.jp.Service;

/**
 * Posted for the native side's ralnevan_func_open_document_legal: opens the platform's legal page; its
 * closing reaches the native side.
 */
class ShowLoadingViewTask implements Runnable {
    final KineticEngine engine;

    ShowLoadingViewTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.openDocument(Service.DocumentType.LEGAL, new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                bridge.onLegalDismissed();
            }
        });
    }
}
