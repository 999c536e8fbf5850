package jp.co.talrovo.kineticlib;

/**
 * Closes the engine's web socket, once, and clears the field so a second run does nothing.
 */
class WebSocketCloseTask implements Runnable {
  final KineticEngine owner;

  WebSocketCloseTask(final KineticEngine engine) {
    owner = engine;
  }

  @Override
  public void run() {
    if (owner.webSocket != null) {
      owner.webSocket.close();
      owner.webSocket = null;
    }
  }
}
