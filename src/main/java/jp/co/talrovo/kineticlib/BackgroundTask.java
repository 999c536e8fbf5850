package jp.co.talrovo.kineticlib;

/**
 * Posted by setBackground for the native side's dorlatro_func_set_debug_mode.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class BackgroundTask implements Runnable {
    final KineticEngine engine;
    private final boolean flag;

    BackgroundTask(KineticEngine engine, boolean flag) {
        this.engine = engine;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.engine.logEngine("dorlatro_func_set_debug_mode" + " " + this.flag);
    }
}
