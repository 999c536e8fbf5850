package jp.co.talrovo.kineticlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered by SocketOpenTask for the server's "any" event, the only event it listens to: passes
 * the event to the native side (on the UI thread). A trailing server Ack is kept by
 * registerCallback and its id handed on, so socketio_send_callback can answer it.
 */
class SocketErrorListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    SocketErrorListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(final Object... args) {
        this.engine.logEngine("socketio_listner_on_any");
        this.engine.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Object> params = new ArrayList<Object>(Arrays.asList(args));
                int ackId = engine.registerCallback(params);
                synchronized (engine.lock) {
                    try {
                        engine.nativeInterface.JniSocketIOOnReceive(engine.currentSocketId, "any", params.toArray(), ackId);
                    } catch (Exception e) {
                        engine.reportError(e.toString());
                    }
                }
            }
        });
    }
}
