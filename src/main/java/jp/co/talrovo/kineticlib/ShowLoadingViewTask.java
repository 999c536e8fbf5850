package jp.co.talrovo.kineticlib;

/**
 * Posted by showLoadingView for the native side's ralnevan_func_open_document_legal.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class ShowLoadingViewTask implements Runnable {
    final KineticEngine engine;

    ShowLoadingViewTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_open_document_legal");
    }
}
