package jp.co.talrovo.kineticlib;

/**
 * Shows the web dialog, then clears actionPending so another request can follow.
 */
class LoadUrlTask implements Runnable {
    final KineticEngine engine;
    private final String key;
    private final String value;

    LoadUrlTask(KineticEngine engine, String key, String value) {
        this.engine = engine;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        this.engine.showWebDialog(this.key, this.value);
        this.engine.actionPending = false;
    }
}
