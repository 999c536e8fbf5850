package jp.co.talrovo.kineticlib;

/**
 * Posted by notifyWarning for the native side's dorlatro_func_set_configure.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class WarningDialogTask implements Runnable {
    final KineticEngine engine;
    private final String key;
    private final String value;

    WarningDialogTask(KineticEngine engine, String key, String value) {
        this.engine = engine;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        this.engine.logEngine("dorlatro_func_set_configure" + " " + this.key + " " + this.value);
    }
}
