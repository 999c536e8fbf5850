/*
 * Relays a socket.io acknowledgement to the engine. It passes the socket id, event name and index
 * and name arrays captured at emit time, together with whatever arguments the server sent back.
 */
package jp.co.talrovo.kineticlib;

class AckCallback implements io.socket.client.Ack {

	final SocketEmitAckTask owner;
	private final int socketId;
	private final String event;
	private final int[] argIndices;
	private final String[] argNames;

	AckCallback(SocketEmitAckTask owner, int socketId, String event, int[] argIndices, String[] argNames) {
		this.owner = owner;
		this.socketId = socketId;
		this.event = event;
		this.argIndices = argIndices;
		this.argNames = argNames;
	}

	@Override
    public void call(final Object... args) {
        this.owner.engine.notifySocketIOAckWithParams(this.socketId, this.event, this.argIndices, this.argNames, args);
    }
}
