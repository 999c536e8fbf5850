/*
 * Hooks each new engine.io transport. On the Manager's transport event it attaches a
 * CookieHeaderListener for the URI, so requests from that transport carry the cookie header.
 */
package jp.co.talrovo.kineticlib;

import java.net.URI;

class TransportListener implements io.socket.emitter.Emitter.Listener {
    final SocketOpenTask owner;
    private final URI uri;

    TransportListener(SocketOpenTask owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void call(Object... args) {
        this.owner.engine.logEngine("EVENT_TRANSPORT");
        // args[0] must be a Transport. The local named engine is that transport, not the
        // KineticEngine.
        io.socket.engineio.client.Transport engine = ((io.socket.engineio.client.Transport) args[0]);
        engine.on("requestHeaders", new CookieHeaderListener(this, this.uri));
        this.owner.engine.logEngine("EVENT_TRANSPORT finish!");
    }
}
