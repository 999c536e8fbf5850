package jp.co.talrovo.kineticlib;

/**
 * Posted by showTextOnUi for the native side's google_play_func_use_item.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class ShowTextTask implements Runnable {
    final KineticEngine engine;
    private final String itemId;

    ShowTextTask(KineticEngine engine, String itemId) {
        this.engine = engine;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        this.engine.logEngine("google_play_func_use_item" + " " + this.itemId);
    }
}
