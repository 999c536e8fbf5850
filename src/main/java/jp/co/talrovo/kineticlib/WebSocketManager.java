package jp.co.talrovo.kineticlib;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Posted by openWebSocket: opens a WebSocketBridge to url for the native socket id and keeps it in
 * the engine's webSocket field, which websocket_send and websocket_close use.
 */
class WebSocketManager implements Runnable {
    final KineticEngine kinetic;
    private final int socketId;
    private final String url;

    WebSocketManager(KineticEngine kinetic, int socketId, String url) {
        this.kinetic = kinetic;
        this.socketId = socketId;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            this.kinetic.webSocket = new WebSocketBridge(this, new URI(this.url), this.socketId);
            this.kinetic.webSocket.connect();
        } catch (URISyntaxException e) {
            synchronized (this.kinetic.lock) {
                try {
                    this.kinetic.nativeInterface.JniWebSocketOnOpenError(this.socketId, 0, e.toString());
                } catch (Exception ex) {
                    this.kinetic.reportError(ex.toString());
                }
            }
        }
    }
}
