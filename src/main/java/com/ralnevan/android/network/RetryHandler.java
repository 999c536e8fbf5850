/*
 * Decides after each failed attempt whether the HTTP client tries again. It uses the attempt count
 * and what the execution context records about the request.
 */
package com.ralnevan.android.network;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Allows up to maxRetries more attempts after an I/O error. An unknown host or an SSL failure is
 * not retried, and a request with a body that was already sent is not repeated, so a POST is
 * never run twice.
 */
public class RetryHandler implements HttpRequestRetryHandler {

    private final int maxRetries;

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts attempts made so far. With maxRetries 3, failures after attempts 1
        // to 3 may retry, and a failure after the 4th is final.
        if (executionCount > maxRetries || exception instanceof UnknownHostException
                || exception instanceof SSLException) {
            return false;
        }
        Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        Object request = context.getAttribute(ExecutionContext.HTTP_REQUEST);
        // Retries when the request never went out, or went out without a body. A request that was
        // sent and carries a body, such as these POSTs, is final.
        return sent == null || !sent.booleanValue() || !(request instanceof HttpEntityEnclosingRequest);
    }
}
