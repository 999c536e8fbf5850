/*
 * Tears down the socket: it clears pending acknowledgement callbacks, closes the client and nulls
 * the reference so later tasks see no socket. Running it again does nothing.
 */
package jp.co.talrovo.kineticlib;

class SocketFreeTask implements Runnable {
    final KineticEngine engine;

    SocketFreeTask(KineticEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (null != this.engine.socketIo) {
            this.engine.logEngine("socketio_free (runOnUiThread)");
            this.engine.callbackMap.clear();
            this.engine.socketIo.close();
            this.engine.socketIo = null;
        }
    }
}
