/*
 * Logs a socket.io connect_error event on the calling thread, then posts ConnectErrorTask to the
 * UI thread with the raw event arguments.
 */
package jp.co.talrovo.kineticlib;

class OnConnectErrorListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    OnConnectErrorListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(final Object... args) {
        this.engine.logEngine("socketio_listner_on_connect_error");
        this.engine.activity.runOnUiThread(new ConnectErrorTask(this, args));
    }
}
