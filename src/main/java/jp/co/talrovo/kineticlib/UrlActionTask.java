package jp.co.talrovo.kineticlib;

/**
 * Posted by sendUrlAction for the native side's google_play_func_check_item_in_hand.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class UrlActionTask implements Runnable {
    final KineticEngine engine;
    private final String itemId;

    UrlActionTask(KineticEngine engine, String itemId) {
        this.engine = engine;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        this.engine.logEngine("google_play_func_check_item_in_hand" + " " + this.itemId);
    }
}
