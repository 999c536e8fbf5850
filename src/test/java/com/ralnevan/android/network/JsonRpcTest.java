/*
 * Checks the JSON-RPC client that the SDK's APIs use. Hooks turns each outcome of a
 * JsonResponseHandler into a string, and call sends one request through ApiClientFactory and waits
 * until a hook fires. The tests cover a result that is not an object and a refused connection.
 * They also recompute the OAuth body hash and HMAC-SHA1 signature from the request the
 * PlatformServer captured, and check that a POST whose answer never comes is not sent twice. Each
 * test initialises the SDK through init, so the web and API hosts can differ.
 */
package com.ralnevan.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ralnevan.android.Error;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.utils.ApiClientFactory;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JsonRpcTest {
    /**
     * Each outcome becomes one entry in seen: the result's JSON, the error code and description,
     * or the exception's simple class name.
     */
    static class Hooks extends JsonResponseHandler {
        final List<String> seen = new ArrayList<String>();
        Hooks() { super(null); }
        @Override public void onResponse(JSONObject result) { seen.add(result.toString()); }
        @Override public void onRequestFailure(Error error, JSONObject response) { seen.add(error.getCode() + " " + error.getDescription()); }
        @Override public void onConnectionFailure(Throwable cause, String body) { seen.add(cause.getClass().getSimpleName()); }
    }

    /** Initialises the SDK (development config, JP): web hosts at web, API at api. */
    static void init(String web, String api) throws Exception {
        SdkSetup.config(web, api);
        SdkSetup.initialize(SdkSetup.activityWithoutStore());
    }

    /** One call as the SDK's APIs make it. */
    static String call(String method, String params) throws Exception {
        Hooks hooks = new Hooks();
        ApiClientFactory.createApiClient(false).send(method, new JSONObject(params), hooks);
        // A fresh Hooks per call, and waiting for its first entry, keeps the outcomes of earlier
        // calls out of the answer.
        SdkSetup.until(() -> !hooks.seen.isEmpty());
        return hooks.seen.toString();
    }

    @Test
    public void aResultThatIsNoObjectAndARefusedConnectionEachReachTheirHook() throws Exception {
        PlatformServer server = new PlatformServer();
        try {
            init(server.domain(), server.domain());
            // A result that is no object comes in its whole answer.
            server.items.put("5", new JSONObject("{\"id\":\"5\",\"price\":0}"));
            assertTrue(call("bankdebit.create", "{\"transaction\":{\"items\":[{\"item\":{\"id\":\"5\"},\"quantity\":1}]}}")
                    .matches("\\[\\{\"id\":\\d+,\"result\":\"1\"\\}\\]"));
        } finally {
            server.close();
        }
        // The server is closed by now and nothing listens on its port, so the call ends in
        // ConnectException.
        assertEquals("[ConnectException]", call("people.get", "{}"));
    }

    static String enc(String s) throws Exception {
        // Turns URLEncoder's form encoding into the percent-encoding that OAuth signatures use: a
        // space becomes %20, * becomes %2A, and ~ stays plain.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    public void theBodyHashAndSignatureInTheHeaderVerifyWithTheConsumerSecret() throws Exception {
        PlatformServer server = new PlatformServer();
        try {
            init(server.domain(), server.domain());
            call("blacklist.get", "{\"userId\":\"@me\",\"groupId\":\"@all\"}");
            JSONObject received = server.calls.get(0);
            // Rebuilds the exact body sent, in the client's key order and with the id the server
            // captured; the body hash is the Base64 of its SHA-1.
            String body = "{\"method\":\"blacklist.get\",\"params\":{\"userId\":\"@me\",\"groupId\":\"@all\"},\"id\":" + received.get("id") + "}";
            TreeMap<String, String> oauth = new TreeMap<String, String>();
            // Drops the "OAuth " prefix, splits the header on commas, strips quotes and decodes
            // each value; the TreeMap keeps the names sorted, as the base string needs.
            for (String pair : received.getString("authorization").substring("OAuth ".length()).split(",")) {
                String[] kv = pair.split("=", 2);
                oauth.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
            }
            assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(body.getBytes("UTF-8"))),
                    oauth.get("oauth_body_hash"));
            // The signature is taken out because it is not part of what it signs.
            String signature = oauth.remove("oauth_signature");
            StringBuilder pairs = new StringBuilder();
            for (String key : oauth.keySet()) {
                pairs.append(pairs.length() == 0 ? "" : "&").append(enc(key)).append('=').append(enc(oauth.get(key)));
            }
            // The base string is the method, the encoded URL of /api/jsonrpc and the encoded
            // parameter string, joined by &.
            String base = "POST&" + enc("http://" + server.domain() + "/api/jsonrpc") + "&" + enc(pairs.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded consumer secret, then &, then an empty token secret.
            mac.init(new SecretKeySpec((enc("secret") + "&").getBytes("UTF-8"), "HmacSHA1"));
            assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), signature);
        } finally {
            server.close();
        }
    }

    @Test
    public void aPostTheServerReceivedIsNotSentAgainWhenTheAnswerIsLost() throws Exception {
        // A loopback server that reads one request per connection, closes it without answering and
        // counts the connections.
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger received = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = silent.accept();
                    received.incrementAndGet();
                    InputStream in = socket.getInputStream();
                    // Reads until a } with nothing more available, taken as the end of the JSON
                    // body, or until the end of the stream.
                    for (int c = 0; c != -1 && (c != '}' || in.available() > 0); c = in.read()) { }
                    socket.close();
                }
            } catch (Exception closed) { }
        }).start();
        // Opening and closing a socket yields a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The initialize report goes to the (closed) web host, not to the silent API host.
        init("127.0.0.1:" + closed.getLocalPort(), "127.0.0.1:" + silent.getLocalPort());
        assertEquals("[ConnectException]", call("bankdebit.create", "{}"));
        silent.close();
        // Exactly one connection arrived, so the POST was not sent again after its answer was
        // lost.
        assertEquals(1, received.get());
    }
}
