package jp.co.talrovo.kineticlib;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds the socket client for url, registers the engine's listeners, adds cookie headers and
 * starts connecting.
 */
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
            // uriText is parsed only for its host, which selects the cookies; a parse failure
            // quietly skips the whole connection.
            final URI CONNECTION_URI = new URI(this.uriText);

            a.a.b.c_2 opts = new a.a.b.c_2();
            opts.c = false;
            // 受け付ける通信プロトコルを指定します。
            opts.i = new String[] { "websocket" };
            opts.h = -1;

            this.engine.serviceHandler = a.a.b.b_2.a(this.url, opts);

            this.engine.serviceHandler.a("connect", this.engine.resumeListener);
            this.engine.serviceHandler.a("connect_error", this.engine.dataListener);
            this.engine.serviceHandler.a("connect_timeout", this.engine.pauseListener);
            this.engine.serviceHandler.a("disconnect", this.engine.errorListener);
            this.engine.serviceHandler.a("any", this.engine.closeListener);

            this.engine.serviceHandler.e().a(
                    "transport", new TransportListener(this, CONNECTION_URI));

            // Called after every listener is registered so no early event is missed.
            this.engine.serviceHandler.b();

            this.engine.logEngine("Socket IO 接続開始…。url = " + this.url);
        } catch (URISyntaxException e) {
        }
    }
}
