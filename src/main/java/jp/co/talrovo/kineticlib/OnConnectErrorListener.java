package jp.co.talrovo.kineticlib;

/**
 * On connect error, logs and moves the handling onto the UI thread.
 */
class OnConnectErrorListener implements a.a.c.b_2 {
    final KineticEngine engine;

    OnConnectErrorListener(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void a(final Object... args) {
        this.engine.logEngine("socketio_listner_on_connect_error");
        this.engine.activity.runOnUiThread(new ConnectErrorTask(this, args));
    }
}
