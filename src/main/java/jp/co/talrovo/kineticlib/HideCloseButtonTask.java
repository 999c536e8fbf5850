package jp.co.talrovo.kineticlib;

/**
 * Posted by hideCloseButton for the native side's ralnevan_func_open_portal.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class HideCloseButtonTask implements Runnable {
    final KineticEngine engine;

    HideCloseButtonTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.logEngine("ralnevan_func_open_portal");
    }
}
