/*
 * Emits an event with arguments on the engine's socket and attaches an AckCallback carrying the
 * socket id and index and name arrays. The server's acknowledgement therefore reaches
 * notifySocketIOAckWithParams. With no socket nothing is emitted, so no acknowledgement arrives.
 */
package jp.co.talrovo.kineticlib;

class SocketEmitAckTask implements Runnable {
    final KineticEngine engine;
    private final String event;
    private final Object[] args;
    private final int socketId;
    private final int[] argIndices;
    private final String[] argNames;

    SocketEmitAckTask(KineticEngine engine, String event, Object[] args, int socketId, int[] argIndices, String[] argNames) {
        this.engine = engine;
        this.event = event;
        this.args = args;
        this.socketId = socketId;
        this.argIndices = argIndices;
        this.argNames = argNames;
    }

    @Override
    public void run() {
        if (null != this.engine.socketIo) {
            this.engine.socketIo.emit(this.event, this.args,
                    new AckCallback(this, this.socketId, this.event, this.argIndices, this.argNames));
        }
    }
}
