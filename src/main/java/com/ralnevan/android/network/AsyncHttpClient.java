/*
 * Sends HTTP requests off the calling thread. The constructor builds one Apache DefaultHttpClient
 * over a thread-safe pooled connection manager. sendRequest turns an HttpRequest into a URI
 * request against baseUrl, adds JSON and gzip Accept headers, and submits an AsyncHttpRequest to
 * the executor, which reports through the given ResponseHandler. The client, its HttpContext and
 * its connection pool are shared by every request this instance sends. setBaseUrl and setExecutor
 * take effect for later sendRequest calls only, because each call reads the current field values.
 */
package com.ralnevan.android.network;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class AsyncHttpClient
{
    private final String CONTENT_TYPE = "application/json";
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;
    private String baseUrl;
    private ThreadPoolExecutor executor;
    /**
     * Weak keys let a Context be collected even while futures are recorded under it, and each
     * future is wrapped in a WeakReference so finished ones can be collected too.
     */
    private final Map requestFutures;
    private Context context;
    /**
     * These three values are only read in the constructor, where they are copied into the
     * connection parameters and the retry handler, so changing them afterwards has no effect.
     */
    private int maxRetries;
    private int maxConnectionsPerRoute;
    private int timeout;

    public AsyncHttpClient()
    {
        baseUrl = "";
        maxRetries = 5;
        maxConnectionsPerRoute = 10;
        timeout = 10000;
        BasicHttpParams basichttpparams = new BasicHttpParams();
        // Pool wait timeout: with 10 connections in use, an eleventh concurrent request waits up
        // to 10000 ms for a free connection.
        ConnManagerParams.setTimeout(basichttpparams, timeout);
        ConnManagerParams.setMaxConnectionsPerRoute(basichttpparams, new ConnPerRouteBean(maxConnectionsPerRoute));
        // The total matches the per-route limit, so requests to a single host can use the whole
        // pool.
        ConnManagerParams.setMaxTotalConnections(basichttpparams, 10);
        HttpConnectionParams.setSoTimeout(basichttpparams, timeout);
        HttpConnectionParams.setConnectionTimeout(basichttpparams, timeout);
        HttpConnectionParams.setTcpNoDelay(basichttpparams, true);
        HttpConnectionParams.setSocketBufferSize(basichttpparams, 8192);
        HttpProtocolParams.setVersion(basichttpparams, HttpVersion.HTTP_1_1);
        // Written into the client's parameters; setUserAgent later overwrites the same parameter.
        HttpProtocolParams.setUserAgent(basichttpparams, String.format("android-async-http/%s (http://loopj.com/android-async-http)", new Object[] {
            "1.3.1"
        }));
        SchemeRegistry schemeregistry = new SchemeRegistry();
        // Only the http and https schemes are registered, so a URL with any other scheme cannot be
        // routed by this connection manager.
        schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeregistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager clientconnectionmanager = new ThreadSafeClientConnManager(basichttpparams, schemeregistry);
        // The synchronized wrapper is needed because every pool thread executes its request with
        // this same context.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        httpClient = new DefaultHttpClient(clientconnectionmanager, basichttpparams);
        httpClient.addResponseInterceptor(new ResponseInterceptor(this));
        // AsyncHttpRequest reads this handler back through getHttpRequestRetryHandler to decide
        // whether a failed attempt is repeated.
        httpClient.setHttpRequestRetryHandler(new RetryHandler(maxRetries));
        // The cached pool makes a new thread whenever none is idle, so concurrency is limited by
        // the connection pool, not by the number of threads.
        executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
        requestFutures = new WeakHashMap();
    }

    public final DefaultHttpClient getHttpClient()
    {
        return httpClient;
    }

    public void sendRequest(HttpRequest httprequest, ResponseHandler responsehandler)
    {
    	// The base URL and the path are joined by plain concatenation, so exactly one of them
    	// should supply the separating slash.
    	HttpUriRequest httpurirequest = httprequest.getUriRequest(baseUrl);
        // addHeader appends, so an Accept header already set on the HttpRequest is sent alongside
        // this one and does not replace it.
        addDefaultHeaders(httpurirequest);
        // Returns at once; all results reach the caller only through the response handler's
        // callbacks.
        Future future = executor.submit(new AsyncHttpRequest(httpClient, httpContext, httpurirequest, responsehandler, httprequest));
        // Futures are only recorded when a context is set; the list for each context is created on
        // first use.
        if (context != null)
        {
            List list = (List)requestFutures.get(context);
            if (list == null)
            {
                list = new LinkedList();
                requestFutures.put(context, list);
            }
            list.add(new WeakReference(future));
        }
    }

    public final void setBaseUrl(String s) {
        baseUrl = s;
    }

    public final void setExecutor(ThreadPoolExecutor threadpoolexecutor) {
        executor = threadpoolexecutor;
    }

    void addDefaultHeaders(HttpUriRequest httpurirequest) {
    	httpurirequest.addHeader("Accept", "application/json");
    	httpurirequest.addHeader("Accept-Encoding", "gzip");
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setUserAgent(String s) {
        HttpProtocolParams.setUserAgent(httpClient.getParams(), s);
    }

    public final HttpContext getHttpContext() {
        return httpContext;
    }
}
