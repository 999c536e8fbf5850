/*
 * Drives the engine's Java interface the way native code would and records every callback that
 * reaches a replacement native interface as one string in `calls`. Each test starts a loopback
 * server: the JDK HttpServer, a plain Java-WebSocket server, or engine.io served over
 * Java-WebSocket for Socket.IO. It then makes calls in a fixed order and asserts the exact order
 * of the recorded strings. Callbacks are posted to the UI thread, so `next()` drains the main
 * looper while it waits. Each test ends by connecting to a port that was free a moment earlier, to
 * reach the error path.
 */
package jp.co.talrovo.kineticlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoWebSocket;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import jp.obdelor.a12016008.ABOWLaunchActivity;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's HTTP, Socket.IO and WebSocket calls, made as the native side makes them, against loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class EngineNetworkTest {
    /**
     * Servers bind to this IPv4 loopback address and clients use the same text in their URLs, so a
     * cookie whose domain is set to it matches the request host.
     */
    private static final String HOST = "127.0.0.1";
    /**
     * Filled by the recording native interface and read in FIFO order by `next()`, so each
     * assertion checks both what arrived and in which order.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * What the loopback servers saw. It is filled on server threads and polled with timeouts by
     * the test.
     */
    private final BlockingQueue<String> served = new LinkedBlockingQueue<>();
    private KineticEngine engine;
    private KineticJavaInterface java;
    /**
     * The ack id from the most recent `JniSocketIOOnReceive`, handed back later to
     * `socketio_send_callback` to answer that server event.
     */
    private int ackId;

    @Before
    public void startGame() {
        // Runs the launch activity through its full setup lifecycle and takes the engine its
        // bridge holds, so the tests act on the same engine the game uses.
        engine = Robolectric.buildActivity(ABOWLaunchActivity.class).setup().get().bridge.kinetic;
        // the native side: records what reaches it
        engine.nativeInterface = new KineticNativeInterface(engine) {
            // Only id and status are recorded, not length or headers, so the assertions do not
            // depend on which headers the server adds.
            public void JniOnReceiveHeader(int id, long length, int status, Header[] headers) { calls.add("header " + id + " " + status); }
            // Only the first `length` bytes of the array are turned into text.
            public void JniOnReceiveData(int id, byte[] data, long length) { calls.add("data " + id + " " + new String(data, 0, (int) length)); }
            public void JniOnFinishConnect(int id) { calls.add("finish " + id); }
            public void JniOnConnectError(int id, int code, String text) { calls.add("error " + id + " " + code + " " + text); }
            public void JniSocketIOOnConnect(int id) { calls.add("connect " + id); }
            public void JniSocketIOOnDisconnect(int id) { calls.add("disconnect " + id); }
            // Stores the ack before recording, so when the test sees the "receive" entry `ackId`
            // already holds the value to answer with.
            public void JniSocketIOOnReceive(int id, String event, Object[] args, int ack) { ackId = ack; calls.add("receive " + id + " " + event + " " + Arrays.toString(args)); }
            public void JniSocketIOOnReceiveWithAckParams(int id, String event, int[] pos, String[] keys, Object[] args, int ack) { calls.add("reply " + id + " " + event + " " + Arrays.toString(args)); }
            public void JniWebSocketOnOpen(int id) { calls.add("open " + id); }
            public void JniWebSocketOnOpenError(int id, int code, String text) { calls.add("open error " + id + " " + code); }
            public void JniWebSocketOnReceiveMessageForText(int id, String text) { calls.add("text " + id + " " + text); }
            // Records both the bytes and the separate length argument, so a three-byte message
            // reads as "[1, 2, 3] 3".
            public void JniWebSocketOnReceiveMessageForBinary(int id, byte[] data, long length) { calls.add("binary " + id + " " + Arrays.toString(data) + " " + length); }
            public void JniWebSocketOnClose(int id) { calls.add("close " + id); }
        };
        // `java` is what the tests call in place of native code; it is read from the native
        // interface installed just above.
        java = engine.nativeInterface.m_java_interface;
    }

    /** The next call that reached the native side, running the UI thread while waiting. */
    private String next() throws InterruptedException {
        // Polls for up to 10 seconds. Each round first idles the main looper so callbacks posted
        // to the UI thread run, then waits 20 ms on the queue. Returning the first entry found
        // keeps the FIFO order. It throws once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String call = calls.poll(20, TimeUnit.MILLISECONDS);
            if (call != null) {
                return call;
            }
        }
        throw new AssertionError("nothing reached the native side");
    }

    /**
     * Binds port 0 to get a free port and closes the socket on leaving the try block, so nothing
     * listens on the returned port and connections to it are expected to be refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void httpRequestSendsTheSharedCookiesAndPassesHeadersBodyAndFinishInOrder() throws Exception {
        // Port 0 gives an ephemeral port, which is later read back from `getAddress()`; backlog 0
        // leaves the queue length to the system.
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", exchange -> {
            // Logs the Cookie header of every request; `String.valueOf` turns an absent header
            // into the text "null", so each request adds exactly one entry.
            served.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            if (exchange.getRequestURI().getPath().equals("/empty")) {
                // A 204 with length -1 sends no body, which checks that a bodiless answer still
                // ends with the finish call.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is gzip-compressed and sent with `Content-Encoding: gzip` and its
            // compressed size. The expected "data 3 stage list" therefore shows that the engine
            // hands decompressed text to the native side.
            try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
                gzip.write("stage list".getBytes("UTF-8"));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // This cookie is used at the `CookieManager` check below, which shows the engine
            // copies response cookies into the WebView cookie store.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // Placed in the engine's own cookie store with the loopback domain and path "/", so
            // the request to "/" must carry it; the server records "user=7".
            BasicClientCookie login = new BasicClientCookie("user", "7");
            login.setDomain(HOST);
            login.setPath("/");
            engine.cookieStore.addCookie(login);
            // The id 3 tags every callback for this request, which is how the assertions tie
            // header, data and finish together.
            java.start_connect(3, new HttpGet("http://" + HOST + ":" + server.getAddress().getPort() + "/"));
            assertEquals("header 3 200", next());
            assertEquals("data 3 stage list", next());
            assertEquals("finish 3", next());
            // A plain poll without a wait is enough: the handler recorded the header before it
            // answered, and the finish call has already been seen.
            assertEquals("user=7", served.poll());
            assertTrue(CookieManager.getInstance().getCookie(HOST).contains("sid=abc"));
            // an answer without a body still ends with the finish call
            java.start_connect(9, new HttpGet("http://" + HOST + ":" + server.getAddress().getPort() + "/empty"));
            assertEquals("header 9 204", next());
            assertEquals("finish 9", next());
        } finally {
            // Stopping in `finally` releases the port even when an assertion fails.
            server.stop(0);
        }

        java.start_connect(4, new HttpGet("http://" + HOST + ":" + closedPort() + "/"));
        // The failure reports code 0 and a message. Only the start of the message is compared,
        // since the text may continue.
        assertTrue(next().startsWith("error 4 0 ホストに接続できませんでした"));
    }

    @Test
    public void socketIoConnectsSendsAnswersAcksAndDisconnects() throws Exception {
        // On "hello" the server records the argument and emits "any" to the client with an ack
        // that records the reply. On "score" it answers the client's ack with "rank " plus the
        // first argument.
        EngineIoServer engineIo = new EngineIoServer();
        new SocketIoServer(engineIo).namespace("/").on("connection", connected -> {
            SocketIoSocket socket = (SocketIoSocket) connected[0];
            socket.on("hello", args -> {
                served.add("hello " + args[0]);
                socket.send("any", new Object[] {"ready?"}, reply -> served.add("answered " + reply[0]));
            });
            // The client sends one data argument with its ack, so `args[0]` is the value (120) and
            // `args[1]` is the acknowledgement callback.
            socket.on("score", args -> ((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) args[1]).sendAcknowledgement("rank " + args[0]));
        });
        WebSocketServer server = new EngineIoOverWebSocket(engineIo);
        server.start();
        ((EngineIoOverWebSocket) server).started.await(10, TimeUnit.SECONDS);
        try {
            java.socketio_connect(5, "http://" + HOST + ":" + server.getPort(), "/socket.io", "");
            assertEquals("connect 5", next());
            java.socketio_send(5, "hello", new Object[] {"hi"});
            // Server-side events arrive on server threads, not through the looper, so they are
            // read from `served` with a timeout.
            assertEquals("hello hi", served.poll(10, TimeUnit.SECONDS));
            assertEquals("receive 5 any [ready?]", next());
            // Answers the server's "any" with the ack id stored by the receive callback. The
            // server's ack callback then records "answered yes".
            java.socketio_send_callback(ackId, new Object[] {"yes"}, 5);
            assertEquals("answered yes", served.poll(10, TimeUnit.SECONDS));
            // The server's acknowledgement comes back through `JniSocketIOOnReceiveWithAckParams`,
            // recorded as "reply" with the acked arguments, here `[rank 120]`.
            java.socketio_send_with_ack(5, "score", new int[] {0}, new String[] {"points"}, new Object[] {120});
            assertEquals("reply 5 score [rank 120]", next());
            java.socketio_disconnect(5);
            assertEquals("disconnect 5", next());
            java.socketio_free(5);
            // Freeing the connection clears the engine's Socket.IO field.
            assertNull(engine.socketIo);
        } finally {
            // Allows the server up to 1000 ms to close its connections.
            server.stop(1000);
        }

        // an unreachable server reaches the engine's connect-error listener, and no connect
        java.socketio_connect(6, "http://" + HOST + ":" + closedPort(), "/socket.io", "");
        // No native callback is expected for this failure, so the loop waits up to 10 seconds for
        // the engine's log line. Each round idles the looper, then sleeps so network threads can
        // run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !ShadowLog.getLogsForTag("[KineticEngine]").toString().contains("on_connect_error (runOnUiThread)"); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowLog.getLogsForTag("[KineticEngine]").toString().contains("on_connect_error (runOnUiThread)"));
        // An empty queue shows the failure produced neither a connect nor any other native
        // callback.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void webSocketOpensPassesTextAndBinarySendsAndCloses() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // On open, the server sends one text frame and then one three-byte binary frame. It
        // records every text message it receives.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(HOST, 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.send("welcome");
                conn.send(ByteBuffer.wrap(new byte[] {1, 2, 3}));
            }
            public void onMessage(WebSocket conn, String message) { served.add(message); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
        };
        server.start();
        started.await(10, TimeUnit.SECONDS);
        try {
            // Expected order: open first, then the text, then the binary, matching the order the
            // server sent them.
            java.websocket_open(7, "ws://" + HOST + ":" + server.getPort() + "/");
            assertEquals("open 7", next());
            assertEquals("text 7 welcome", next());
            assertEquals("binary 7 [1, 2, 3] 3", next());
            java.websocket_send(7, "move 4");
            assertEquals("move 4", served.poll(10, TimeUnit.SECONDS));
            java.websocket_close(7);
            assertEquals("close 7", next());
            // Closing clears the engine's WebSocket field.
            assertNull(engine.webSocket);
        } finally {
            server.stop(1000);
        }

        java.websocket_open(8, "ws://" + HOST + ":" + closedPort() + "/");
        // A refused connection reports code 0 through the open-error callback.
        assertEquals("open error 8 0", next());
    }

    /** Serves engine.io (and so Socket.IO) over Java-WebSocket's server. */
    static class EngineIoOverWebSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        private final EngineIoServer engineIo;

        EngineIoOverWebSocket(EngineIoServer engineIo) {
            super(new InetSocketAddress(HOST, 0));
            this.engineIo = engineIo;
        }

        public void onOpen(final WebSocket conn, ClientHandshake handshake) {
            final Map<String, String> query = new HashMap<>();
            // Parses the query from the handshake path. `indexOf` gives -1 when there is no '?',
            // so the whole path is used. Splitting with limit 2 keeps any '=' inside a value, and
            // a key without '=' maps to "". Example: "/x/?a=1&b" gives {a="1", b=""}.
            String path = handshake.getResourceDescriptor();
            for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            EngineIoWebSocket socket = new EngineIoWebSocket() {
                public Map<String, String> getQuery() { return query; }
                public void write(String message) { conn.send(message); }
                public void write(byte[] message) { conn.send(message); }
                public void close() { conn.close(); }
            };
            // Attached before `handleWebSocket`, so the later `onMessage` and `onClose` calls on
            // this connection find the engine.io socket.
            conn.setAttachment(socket);
            engineIo.handleWebSocket(socket);
        }

        public void onMessage(WebSocket conn, String message) { ((EngineIoWebSocket) conn.getAttachment()).emit("message", message); }
        /**
         * Passes the buffer's whole backing array as a single message object.
         */
        public void onMessage(WebSocket conn, ByteBuffer message) { ((EngineIoWebSocket) conn.getAttachment()).emit("message", (Object) message.array()); }
        public void onClose(WebSocket conn, int code, String reason, boolean remote) { ((EngineIoWebSocket) conn.getAttachment()).emit("close"); }
        public void onError(WebSocket conn, Exception ex) { }
        public void onStart() { started.countDown(); }
    }
}
