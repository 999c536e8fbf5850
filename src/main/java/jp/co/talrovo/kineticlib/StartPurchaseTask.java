package jp.co.talrovo.kineticlib;

/**
 * Goes through the interface's start_purchase, not KINETIC, passing the request code, product id
 * and payload unchanged.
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
    javaInterface.start_purchase(requestCode, productId, payload);
  }
}
