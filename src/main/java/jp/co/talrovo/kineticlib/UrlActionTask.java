package jp.co.talrovo.kineticlib;

/**
 * Posted by checkItemInHand for the native side's google_play_func_check_item_in_hand: asks the store
 * whether the item is held (result 0 when the store can't be asked).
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
        GooglePlayHelper helper = this.engine.activity.platformHelper;
        boolean held = helper.isSupported(this.engine.activity, this.itemId);
        this.engine.notifyCheckItemInHand(helper.store != null ? 1 : 0, held ? 1 : 0, this.itemId);
    }
}
