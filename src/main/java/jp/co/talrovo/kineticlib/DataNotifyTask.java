package jp.co.talrovo.kineticlib;

/**
 * Posted by notifyDataOnUi for the native side's dorlatro_func_start.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class DataNotifyTask implements Runnable {
    final KineticEngine engine;
    private final int action;
    private final String dir;

    DataNotifyTask(KineticEngine engine, int action, String dir) {
        this.engine = engine;
        this.action = action;
        this.dir = dir;
    }

    @Override
    public void run() {
        this.engine.logEngine("dorlatro_func_start" + " " + this.action + " " + this.dir);
    }
}
