package jp.co.talrovo.kineticlib;

/**
 * Posted by stopConnect for the native side's stop_connect. The engine keeps no list of its running
 * requests, so there is none to stop: it only logs the request.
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
