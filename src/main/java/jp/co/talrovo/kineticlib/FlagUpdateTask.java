package jp.co.talrovo.kineticlib;

/**
 * Posted by updateFlagOnUi for the native side's google_play_func_purchase_item.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class FlagUpdateTask implements Runnable {
    final KineticEngine engine;
    private final String itemId;
    private final boolean flag;

    FlagUpdateTask(KineticEngine engine, String itemId, boolean flag) {
        this.engine = engine;
        this.itemId = itemId;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.engine.logEngine("google_play_func_purchase_item" + " " + this.itemId + " " + this.flag);
    }
}
