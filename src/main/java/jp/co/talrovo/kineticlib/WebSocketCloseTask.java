package jp.co.talrovo.kineticlib;

/**
 * Despite its name, it only releases the engine's billing helper, once, and clears the field so a
 * second run does nothing.
 */
class WebSocketCloseTask implements Runnable {
  final KineticEngine owner;

  WebSocketCloseTask(final KineticEngine engine) {
    owner = engine;
  }

  @Override
  public void run() {
    if (owner.billingHelper != null) {
      owner.billingHelper.close();
      owner.billingHelper = null;
    }
  }
}
