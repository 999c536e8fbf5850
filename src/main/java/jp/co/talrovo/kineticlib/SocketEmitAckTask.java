package jp.co.talrovo.kineticlib;

/**
 * Emits with an AckCallback that passes the reply to the engine with its id, arg indices and
 * names.
 */
class SocketEmitAckTask implements Runnable {
    final KineticEngine engine;
    private final String event;
    private final Object[] args;
    private final int ackId;
    private final int[] argIndices;
    private final String[] argNames;

    SocketEmitAckTask(KineticEngine engine, String event, Object[] args, int ackId, int[] argIndices, String[] argNames) {
        this.engine = engine;
        this.event = event;
        this.args = args;
        this.ackId = ackId;
        this.argIndices = argIndices;
        this.argNames = argNames;
    }

    @Override
    public void run() {
        if (null != this.engine.serviceHandler) {
            this.engine.serviceHandler.emit(this.event, this.args,
                    new AckCallback(this, this.ackId, this.event, this.argIndices, this.argNames));
        }
    }
}
