package jp.co.talrovo.kineticlib;

import com.ralnevan.android.GoogleInAppBillingV3Controller;

/**
 * Hands a purchase's end to the native side: 1 when the store and the platform took it, else 0;
 * with an item id for google_play_func_purchase_item, without one for start_purchase.
 */
class PurchaseResultListener implements GoogleInAppBillingV3Controller.PurchaseListener {
  final KineticEngine engine;

  private final String itemId;

  PurchaseResultListener(final KineticEngine engine, final String itemId) {
    this.engine = engine;
    this.itemId = itemId;
  }

  @Override
  public void onSuccess() {
    engine.notifyPurchaseEnd(1, itemId);
  }

  @Override
  public void onFailure(final int errorCode) {
    engine.notifyPurchaseEnd(0, itemId);
  }

  @Override
  public void onError(final int errorCode, final String message) {
    engine.logEngine("purchase error " + errorCode + " " + message);
    engine.notifyPurchaseEnd(0, itemId);
  }
}
