/*
 * Disconnects the engine's socket.io client, logging first, and does nothing when there is no
 * socket. Unlike SocketFreeTask, it keeps the client object.
 */
package jp.co.talrovo.kineticlib;

class SocketDisconnectTask implements Runnable {
    final KineticEngine engine;

    SocketDisconnectTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (null != this.engine.socketIo) {
            this.engine.logEngine("socketio_disconnect (runOnUiThread)");
            this.engine.socketIo.disconnect();
        }
    }
}
