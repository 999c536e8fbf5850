package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.jp.Service;

/**
 * Posted for the native side's ralnevan_func_open_document_contact: opens the platform's contact page; its
 * closing reaches the native side.
 */
class ShowCloseButtonTask implements Runnable {
    final KineticEngine engine;

    ShowCloseButtonTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.openDocument(Service.DocumentType.CONTACT, new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                bridge.onContactDismissed();
            }
        });
    }
}
