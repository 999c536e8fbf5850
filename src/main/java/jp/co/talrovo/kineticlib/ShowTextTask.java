package jp.co.talrovo.kineticlib;

/**
 * Posted by useItem for the native side's google_play_func_use_item: uses up the held item at
 * the store.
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
        boolean used = this.engine.activity.platformHelper.consume(this.engine.activity, this.itemId);
        this.engine.notifyUseItem(used ? 1 : 0, this.itemId);
    }
}
