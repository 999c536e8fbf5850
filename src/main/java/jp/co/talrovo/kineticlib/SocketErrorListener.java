package jp.co.talrovo.kineticlib;

/**
 * On a socket error event, passes its first argument's text to the native side with code 0 (on
 * the UI thread).
 */
class SocketErrorListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    SocketErrorListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(final Object... args) {
        this.engine.logEngine("socketio_listner_on_error");
        this.engine.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (engine.lock) {
                    try {
                        engine.nativeInterface.JniSocketIOOnError(engine.currentSocketId, 0,
                                args.length > 0 ? String.valueOf(args[0]) : "");
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        });
    }
}
