package jp.co.talrovo.kineticlib;

/**
 * Posted by setFullscreen for the native side's ralnevan_func_set_remote_notification_request.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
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
        this.engine.logEngine("ralnevan_func_set_remote_notification_request" + " " + this.enabled);
    }
}
