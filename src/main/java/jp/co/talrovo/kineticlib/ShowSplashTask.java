package jp.co.talrovo.kineticlib;

/**
 * Posted by showSplash for the native side's ralnevan_func_get_remote_notification_request.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class ShowSplashTask implements Runnable {
    final KineticEngine engine;

    ShowSplashTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_get_remote_notification_request");
    }
}
