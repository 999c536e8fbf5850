package jp.co.talrovo.kineticlib;

/**
 * Hands the message to webSocket on the running thread; dropped if there is no socket.
 */
class MessageTask implements Runnable {
    final KineticEngine engine;
    private final String message;

    MessageTask(KineticEngine engine, String message) {
        this.engine = engine;
        this.message = message;
    }

    @Override
    public void run() {
        if (null != this.engine.webSocket) {
            this.engine.webSocket.send(this.message);
        }
    }
}
