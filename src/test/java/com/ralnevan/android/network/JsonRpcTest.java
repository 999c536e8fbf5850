package com.ralnevan.android.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevan.android.Error;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JsonRpcTest {
    static class Hooks extends JsonResponseHandler {
        final List<String> seen = new ArrayList<String>();
        Hooks() { super(null); }
        @Override public void onResponse(JSONObject result) { seen.add(result.toString()); }
        @Override public void onRequestFailure(Error error, JSONObject response) { seen.add(error.getCode() + " " + error.getDescription()); }
        @Override public void onConnectionFailure(Throwable cause, String body) { seen.add(cause.getClass().getSimpleName()); }
    }

    /** The call RequestSender makes, until it builds with Platform. */
    static String call(String domain, String method, String params) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.POST);
        request.setPath("http://" + domain + "/api/jsonrpc");
        request.setBody(new StringEntity("{\"method\":\"" + method + "\",\"params\":" + params + ",\"id\":1}", ContentType.APPLICATION_JSON));
        Hooks hooks = new Hooks();
        new AsyncHttpClient().sendRequest(request, hooks);
        for (int i = 0; i < 500 && hooks.seen.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return hooks.seen.toString();
    }

    @Test
    public void resultErrorAndRefusedConnectionEachReachTheirHook() throws Exception {
        PlatformServer server = new PlatformServer();
        try {
            server.people.put("1", new JSONObject("{\"id\":\"1\",\"nickname\":\"taro\"}"));
            assertEquals("[{\"id\":\"1\",\"nickname\":\"taro\"}]", call(server.domain(), "people.get", "{\"userId\":\"@me\"}"));
            assertEquals("@me", server.calls.get(0).getJSONObject("params").getString("userId"));
            assertEquals("[404 user 7 not found]", call(server.domain(), "people.get", "{\"userId\":\"7\"}"));
            // A result that is no object comes in its whole answer.
            server.items.put("5", new JSONObject("{\"id\":\"5\",\"price\":0}"));
            assertEquals("[{\"id\":1,\"result\":\"1\"}]", call(server.domain(), "bankdebit.create",
                    "{\"transaction\":{\"items\":[{\"item\":{\"id\":\"5\"},\"quantity\":1}]}}"));
        } finally {
            server.close();
        }
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals("[ConnectException]", call("127.0.0.1:" + closed.getLocalPort(), "people.get", "{}"));
    }

    @Test
    public void aPostTheServerReceivedIsNotSentAgainWhenTheAnswerIsLost() throws Exception {
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger received = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = silent.accept();
                    received.incrementAndGet();
                    InputStream in = socket.getInputStream();
                    for (int c = 0; c != -1 && (c != '}' || in.available() > 0); c = in.read()) { }
                    socket.close();
                }
            } catch (Exception closed) { }
        }).start();
        assertEquals("[ConnectException]", call("127.0.0.1:" + silent.getLocalPort(), "bankdebit.create", "{}"));
        silent.close();
        assertEquals(1, received.get());
    }
}
