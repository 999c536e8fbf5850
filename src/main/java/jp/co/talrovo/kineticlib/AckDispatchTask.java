/*
 * Runs the acknowledgement stored under ackId in the engine's callbackMap with the given
 * arguments, then removes that entry so each id fires at most once.
 */
package jp.co.talrovo.kineticlib;

class AckDispatchTask implements Runnable {
    final KineticEngine engine;
    private final int ackId;
    private final Object[] args;

    AckDispatchTask(KineticEngine engine, int ackId, Object[] args) {
        this.engine = engine;
        this.ackId = ackId;
        this.args = args;
    }

    @Override
    public void run() {
        // Does nothing when the socket is gone or the id is absent, for example after
        // SocketFreeTask cleared the map.
        if ((null != this.engine.socketIo) && (true == this.engine.callbackMap.containsKey(this.ackId))) {
            ((io.socket.client.Ack) this.engine.callbackMap.get(this.ackId)).call(this.args);
            this.engine.callbackMap.remove(Integer.valueOf(this.ackId));
        }
    }
}
