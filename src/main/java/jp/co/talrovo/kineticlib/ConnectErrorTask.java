package jp.co.talrovo.kineticlib;

/**
 * Logs the error; the first argument must be an Exception or the cast throws.
 */
class ConnectErrorTask implements Runnable {
    final OnConnectErrorListener owner;
    private final Object[] args;

    ConnectErrorTask(OnConnectErrorListener owner, Object[] args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run() {
        Exception exobj = (Exception) this.args[0];
        this.owner.engine.logEngine("socketio_listner_on_connect_error (runOnUiThread) " + exobj.toString());
    }
}
