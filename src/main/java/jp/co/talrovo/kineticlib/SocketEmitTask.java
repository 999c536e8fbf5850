/*
 * Emits an event with its arguments on the engine's socket without asking for an acknowledgement.
 * It is dropped when the socket is null.
 */
package jp.co.talrovo.kineticlib;

class SocketEmitTask implements Runnable {
    final KineticEngine engine;
    private final String event;
    private final Object[] args;

    SocketEmitTask(KineticEngine engine, String event, Object[] args) {
        this.engine = engine;
        this.event = event;
        this.args = args;
    }

    @Override
    public void run() {
        if (null != this.engine.socketIo) {
            this.engine.socketIo.emit(this.event, this.args);
        }
    }
}
