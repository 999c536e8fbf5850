/*
 * Logs a socket.io connect event, then posts SocketConnectTask to the UI thread to notify native
 * code. The event arguments are not used.
 */
package jp.co.talrovo.kineticlib;

class OnConnectListener implements io.socket.emitter.Emitter.Listener {
    final KineticEngine engine;

    OnConnectListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void call(Object... args) {
        this.engine.logEngine("socketio_listner_on_connect");
        this.engine.activity.runOnUiThread(new SocketConnectTask(this));
    }
}
