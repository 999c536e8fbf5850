package jp.co.talrovo.kineticlib;

import java.net.URI;

/**
 * When a transport is created, registers a hook that adds cookies to its request headers.
 */
class TransportListener implements a.a.c.b_2 {
    final SocketOpenTask owner;
    private final URI uri;

    TransportListener(SocketOpenTask owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void a(Object... args) {
        this.owner.engine.logEngine("EVENT_TRANSPORT");
        // Assumes the first argument is the transport object; any other type throws
        // ClassCastException.
        a.a.d.a.aj engine = ((a.a.d.a.aj) args[0]);
        engine.a("requestHeaders", new CookieHeaderListener(this, this.uri));
        this.owner.engine.logEngine("EVENT_TRANSPORT finish!");
    }
}
