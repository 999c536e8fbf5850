/*
 * Posts batch payloads to the pipes endpoint one at a time. enqueue adds to a deque, and whichever
 * path finds nothing in flight sets sending and posts the head. The head stays in the deque until
 * ResultCallback removes it after success or after giving up. It then posts the next payload, or,
 * once the deque is empty, clears sending and arms the 30-second scheduler. The fields without
 * private are shared with ResultCallback.
 */
package com.ralnevan.android.analytics;

import android.text.TextUtils;

import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.AsyncHttpClient;
import com.ralnevan.android.network.RetryHandler;
import com.ralnevan.android.utils.Logger;

import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

public final class NgPipesSender {
    private ExecutorService requestExecutor = null;
    private AsyncHttpClient httpClient = null;

    /**
     * Its head is the payload in flight; only ResultCallback removes entries, so a payload is
     * never lost before its outcome is known.
     */
    LinkedBlockingDeque pendingMessages = new LinkedBlockingDeque();
    private ScheduledExecutorService scheduler = null;
    /**
     * Periodic task that retries starting a send; null or done means none is armed.
     */
    ScheduledFuture flushTask = null;
    /**
     * True from the moment a send starts until ResultCallback finds the deque empty.
     */
    AtomicBoolean sending = null;
    /**
     * Retries spent on the current head, reset whenever a new head starts sending.
     */
    int retryCount = 0;

    public NgPipesSender(String url) {
        httpClient = new AsyncHttpClient();
        requestExecutor = Executors.newFixedThreadPool(1);
        httpClient.setExecutor((ThreadPoolExecutor) requestExecutor);
        httpClient.setBaseUrl(url);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        flushTask = null;
        sending = new AtomicBoolean(false);
        retryCount = 0;
    }

    public final void enqueue(String aString) {
        // Null and empty strings are dropped without being queued.
        if (TextUtils.isEmpty(aString)) {
            Logger.debug("SimpleNgPipesSender", "Null message is dumped.");
        } else {
            pendingMessages.offer(aString);
            if (canSendNext()) {
                sendNextMessage();
            } else {
                // While a send is in flight, the periodic check will pick up the new payload
                // later.
                scheduleFlush();
            }
        }
    }

    final boolean canSendNext() {
        return !sending.get() && pendingMessages.peek() != null;
    }

    final void sendNextMessage() {
        if (canSendNext()) {
            sending.set(true);
            retryCount = 0;
            // peek, not poll: the payload stays queued so a retry can post it again.
            postPayload((String) pendingMessages.peek());
        }
    }

    final void postPayload(String payload) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(payload, "utf-8");
        }
        catch(UnsupportedCharsetException e) {
            // Should be unreachable, "utf-8" is always supported
        }
        final HttpRequest req = new HttpRequest();
        req.setMethod("POST");
        req.setBody(entity);
        req.setPath("/pipes/r.2/bulk_record_stats");
        req.setHeader("Content-Type", "application/json+batch");
        req.setHeader("X-Ngpipes-Api", "1.0");
        req.setHeader("If-None-Match", "0");
        Logger.verbose("SimpleNgPipesSender", "Sending : " + httpClient.getBaseUrl() + req.getPath());

        // Adding retry feature
        AbstractHttpClient httpClient2 = httpClient.getHttpClient();
        // A RetryHandler of 2 is installed on the shared client before every post, separate from
        // the retries ResultCallback does.
        HttpRequestRetryHandler handler = new RetryHandler(2);
        httpClient2.setHttpRequestRetryHandler(handler);

        // Execute
        httpClient.sendRequest(req, new ResultCallback(this));
    }

    final void scheduleFlush() {
        ScheduledFuture current = flushTask;
        // At most one periodic task is armed at a time.
        if (current != null && !current.isDone()) {
            return;
        }
        // Runs first at once and then every 30 seconds; it cancels itself after starting a send,
        // and keeps polling while a send is still in flight.
        flushTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (canSendNext()) {
                    sendNextMessage();
                    if (flushTask != null) {
                        flushTask.cancel(false);
                        flushTask = null;
                    }
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }
}
