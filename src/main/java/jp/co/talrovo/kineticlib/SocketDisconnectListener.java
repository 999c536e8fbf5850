package jp.co.talrovo.kineticlib;

/**
 * On socket disconnect, tells the native side which socket dropped (on the UI thread).
 */
class SocketDisconnectListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    SocketDisconnectListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(Object... args) {
        this.engine.logEngine("socketio_listner_on_disconnect");
        this.engine.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (engine.lock) {
                    try {
                        engine.nativeInterface.JniSocketIOOnDisconnect(engine.currentSocketId);
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        });
    }
}
