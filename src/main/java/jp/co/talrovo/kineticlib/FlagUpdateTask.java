/*
 * Logs the purchase request, then asks the store helper to buy the item. A PurchaseResultListener
 * for the same item receives the result.
 */
package jp.co.talrovo.kineticlib;

/**
 * Posted by purchaseItem for the native side's google_play_func_purchase_item: buys the item
 * through the billing; its end reaches the native side.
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
        // The item id is passed both as the item and as the payload, so the payload names the item
        // the purchase was for.
        this.engine.activity.platformHelper.purchase(this.itemId, this.itemId, new PurchaseResultListener(this.engine, this.itemId));
    }
}
