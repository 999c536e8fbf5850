package jp.co.talrovo.kineticlib;

/**
 * Posted by hideLoadingView for the native side's ralnevan_func_open_document_agreement.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class HideLoadingViewTask implements Runnable {
    final KineticEngine engine;

    HideLoadingViewTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_open_document_agreement");
    }
}
