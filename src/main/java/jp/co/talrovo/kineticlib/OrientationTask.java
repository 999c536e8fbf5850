package jp.co.talrovo.kineticlib;

/**
 * Posted by notifyCode for the native side's stop_connect.
 * Not joined yet to the code that does that work (the network issue): it only logs the request.
 */
class OrientationTask implements Runnable {
    final KineticEngine engine;
    private final int connectId;

    OrientationTask(KineticEngine engine, int connectId) {
        this.engine = engine;
        this.connectId = connectId;
    }

    @Override
    public void run() {
        this.engine.logEngine("stop_connect" + " " + this.connectId);
    }
}
