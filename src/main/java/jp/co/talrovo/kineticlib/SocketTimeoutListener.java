package jp.co.talrovo.kineticlib;

/**
 * On connect timeout, reports an error with code 0 to the native side (on the UI thread).
 */
class SocketTimeoutListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    SocketTimeoutListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(Object... args) {
        this.engine.logEngine("socketio_listner_on_connect_timeout");
        this.engine.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (engine.lock) {
                    try {
                        engine.nativeInterface.JniSocketIOOnError(engine.currentSocketId, 0, "connect_timeout");
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        });
    }
}
