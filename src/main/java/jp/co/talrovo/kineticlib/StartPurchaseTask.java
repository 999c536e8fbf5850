package jp.co.talrovo.kineticlib;

/**
 * Posted by start_purchase: buys the product through the billing, the payload as its order; the
 * end reaches the native side as JniOnEndPurchase.
 */
class StartPurchaseTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final int requestCode;

  private final String productId;

  private final String payload;

  StartPurchaseTask(final KineticJavaInterface javaInterface, final int requestCode, final String productId, final String payload) {
    this.javaInterface = javaInterface;
    this.requestCode = requestCode;
    this.productId = productId;
    this.payload = payload;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.activity.platformHelper.purchase(productId, payload, new PurchaseResultListener(javaInterface.KINETIC, null));
  }
}
