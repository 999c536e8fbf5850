/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships (API 23 on):
 * only the members the engine's HttpRequestTask calls, handing the work to the Apache HTTP
 * client's DefaultHttpClient from httpclient 4.5.14 in the pom (android-all 15, which Robolectric
 * loads, has no org.apache.http.impl.client). Like the original it leaves gzip bodies to the
 * caller.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        // Runs on any thread; the Android class throws when execute is called on the main thread.
        return client.execute(request, context);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
