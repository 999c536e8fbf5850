/*
 * Runs on the UI thread after a socket.io connect and reports the engine's currentSocketId to
 * native code under engine.lock.
 */
package jp.co.talrovo.kineticlib;

class SocketConnectTask implements Runnable {
    final OnConnectListener owner;

    SocketConnectTask(OnConnectListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.engine.logEngine("socketio_listner_on_connect (runOnUiThread) socket_id = " + this.owner.engine.currentSocketId);
        // The log line is written even when the native interface is absent. Native exceptions go
        // to reportError and do not reach the UI thread.
        if (null != this.owner.engine.nativeInterface) {
            synchronized (this.owner.engine.lock) {
                try {
                    this.owner.engine.nativeInterface.JniSocketIOOnConnect(this.owner.engine.currentSocketId);
                } catch (Exception e) {
                    this.owner.engine.reportError(e.toString());
                }
            }
        }
    }
}
