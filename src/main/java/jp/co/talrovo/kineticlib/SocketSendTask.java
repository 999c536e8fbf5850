package jp.co.talrovo.kineticlib;

/**
 * Posted by sendSocketMessage for the native side's dorlatro_func_send_event.
 * Not joined yet to the code that does that work (the market/SDK issue): it only logs the request.
 */
class SocketSendTask implements Runnable {
    final KineticEngine engine;
    private final int action;

    SocketSendTask(KineticEngine engine, int action) {
        this.engine = engine;
        this.action = action;
    }

    @Override
    public void run() {
        this.engine.logEngine("dorlatro_func_send_event" + " " + this.action);
    }
}
