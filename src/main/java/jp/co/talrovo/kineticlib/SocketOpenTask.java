/*
 * Creates the engine's socket.io client for url and connects it. It wires the engine's connect,
 * error, timeout, disconnect and "any" listeners, plus a transport hook that adds cookies for the
 * host of uriText.
 */
package jp.co.talrovo.kineticlib;

import java.net.URI;
import java.net.URISyntaxException;

class SocketOpenTask implements Runnable {
    final KineticEngine engine;
    private final String uriText;
    private final String url;

    SocketOpenTask(KineticEngine engine, String uriText, String url) {
        this.engine = engine;
        this.uriText = uriText;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // uriText is parsed first. If it is malformed, the exception is swallowed and no
            // socket is created.
            final URI CONNECTION_URI = new URI(this.uriText);

            io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
            // Only the websocket transport is allowed, with no automatic reconnection.
            opts.reconnection = false;
            // 受け付ける通信プロトコルを指定します。
            opts.transports = new String[] { "websocket" };
            opts.timeout = -1;

            this.engine.socketIo = io.socket.client.IO.socket(this.url, opts);

            // Listeners are registered before connect() so no early event is missed.
            this.engine.socketIo.on("connect", this.engine.connectListener);
            this.engine.socketIo.on("connect_error", this.engine.connectErrorListener);
            this.engine.socketIo.on("connect_timeout", this.engine.timeoutListener);
            this.engine.socketIo.on("disconnect", this.engine.disconnectListener);
            this.engine.socketIo.on("any", this.engine.errorListener);

            // The transport hook goes on the Manager returned by io(), because transport events
            // are emitted there, not on the socket.
            this.engine.socketIo.io().on(
                    "transport", new TransportListener(this, CONNECTION_URI));

            this.engine.socketIo.connect();

            this.engine.logEngine("Socket IO 接続開始…。url = " + this.url);
        } catch (URISyntaxException e) {
        }
    }
}
