/*
 * Runnable that performs one HTTP request on an executor thread and reports to a ResponseHandler.
 * The start message is sent first, then success or failure, and the finally block sends a finish
 * message on every path. A failed attempt is repeated in a loop for as long as the client's retry
 * handler approves, with the number of attempts kept in retryCount.
 */
package com.ralnevan.android.network;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public final class AsyncHttpRequest
    implements Runnable
{
	private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandler responseHandler;
    private final HttpRequest sourceRequest;
    /**
     * Counts failed attempts; it is raised before each retry decision, so the first failure is
     * reported to the handler as 1.
     */
    private int retryCount;
    
    public AsyncHttpRequest(AbstractHttpClient abstracthttpclient, HttpContext httpcontext, HttpUriRequest httpurirequest, ResponseHandler responsehandler, HttpRequest originalRequest) {
        client = abstracthttpclient;
        context = httpcontext;
        request = httpurirequest;
        responseHandler = responsehandler;
        sourceRequest = originalRequest;
    }

    // Handled in background ThreadPoolExecutor thread
    @Override
    public final void run() {
    	// Keeps the last attempt's error so the final ConnectException can carry it as its cause.
    	IOException iOException = null;
        try {
            if (responseHandler != null)
            {
                responseHandler.sendStartMessage();
            }
            // Holds the retry handler's last verdict; it starts true so that the first attempt
            // always runs.
            boolean flag = true;
            HttpRequestRetryHandler httprequestretryhandler = client.getHttpRequestRetryHandler();
            do
            {
                if (!flag) {
                    break;
                }
                try {
                    HttpResponse httpresponse;
                    // A missing request or context throws a RuntimeException, which the
                    // IOException and NullPointerException handlers below do not catch, so it goes
                    // straight to the outer failure path with no retry.
                    if (request != null && context != null)
                    {
	                    httpresponse = client.execute(request, context);
	                    if (responseHandler != null) {
	                        // handleResponse sends the success or failure message itself; the
	                        // return that follows skips the ConnectException path, and the finally
	                        // block still runs.
	                        responseHandler.handleResponse(httpresponse);
	                    }
                    } else {
                    	throw new RuntimeException("Unhandeld state while making request in AsyncHttpRequest");
                    }
                    return;
                }
                catch (IOException _ex)
                {
                	IOException e = _ex;
                    iOException = e;
                    // With the second failure the count passed is 2, the third 3, and so on, until
                    // the handler answers false.
                    flag = httprequestretryhandler.retryRequest(iOException, ++retryCount, context);
                } 
                catch (NullPointerException _ex)
                {
                	NullPointerException _npe = _ex;
                    // A NullPointerException from the client is turned into an IOException so the
                    // same retry rule applies; its message is appended with no separator.
                    iOException = new IOException((new StringBuilder("NPE in HttpClient")).append(_npe.getMessage()).toString());
                    flag = httprequestretryhandler.retryRequest(iOException, ++retryCount, context);
                }
                // Keep looping while the retry handler allows another attempt
            } while (true);
            
            // Reached only after the retry handler refuses; the ConnectException wraps the last
            // error and is caught just below as the failure.
            ConnectException connectexception = new ConnectException();
            connectexception.initCause(iOException);
            throw connectexception;
        } catch (Exception exception)
        {
            if (responseHandler != null) {
                // When the handler was built without a Looper its callbacks run on this thread, so
                // an exception thrown by a callback also ends up here as a failure.
                responseHandler.sendFailure(exception, null, sourceRequest);
            }
        }
        finally
        {
            // Runs after success, failure or an uncaught error alike, so a handler always gets its
            // finish callback.
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
            }
        }
    }
}
