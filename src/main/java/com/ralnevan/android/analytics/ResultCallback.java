/*
 * Completion handler for each NgPipesSender post. Success drops the delivered head and moves on.
 * Failure either retries the same head after a growing sleep or skips it. It works directly on the
 * sender's shared fields.
 */
package com.ralnevan.android.analytics;

import android.os.SystemClock;

import com.ralnevan.android.network.ResponseHandler;
import com.ralnevan.android.utils.Logger;

import org.apache.http.client.HttpResponseException;

final class ResultCallback
    extends ResponseHandler {

    final NgPipesSender sender;

    ResultCallback(NgPipesSender sender)
    {
      this.sender = sender;
    }

    /**
     * poll removes the head just finished. An empty deque clears sending and arms the periodic
     * check; otherwise the next payload is posted at once and sending stays true.
     */
    private void advanceQueue() {
        sender.retryCount = 0;
        sender.pendingMessages.poll();
        if (sender.pendingMessages.isEmpty()) {
            Logger.debug("SimpleNgPipesSender", "Current queue is empty.");
            sender.sending.set(false);
            sender.scheduleFlush();
        } else {
            sender.postPayload((String)sender.pendingMessages.peek());
        }
    }
    
    @Override
    public void onSuccess(String arg0) {
        Logger.debug("SimpleNgPipesSender", "Sending current content successfully.");
        advanceQueue();
    }

    @Override
    public void onFailure(Throwable error, String content2) {
        boolean flag = false;
        try {
            if (error instanceof org.apache.http.client.HttpResponseException) {
                int httpStatusCode = ((HttpResponseException) error).getStatusCode();
                // 4xx and unlisted statuses such as 3xx are not retried, 5xx are, and errors that
                // are not HTTP responses, such as I/O failures, are retried.
                if (400 <= httpStatusCode && httpStatusCode < 500) {
                    flag = false;
                    Logger.debug("SimpleNgPipesSender", "HttpResponseCode:" + httpStatusCode + ", DO NOT RETRY.  " + 
                                                    error);
                } else if (500 <= httpStatusCode && httpStatusCode < 600) {
                    // Retry on server errors
                    flag = true;
                    Logger.debug("SimpleNgPipesSender", "HttpResponseCode:" + httpStatusCode + ", DO RETRY.  " + 
                                                    error);
                } else {
                    flag = false;
                }
            } else {
                // Otherwise, considering retry
                flag = true;
                Logger.debug("SimpleNgPipesSender", "Retry...  " + error);
            }
        } catch (ClassCastException e) {
            flag = false;
            Logger.warn("SimpleNgPipesSender", "unexpected exception on request failure:" + error, e);
        }
        // At most two retries, so three attempts in all. At count 0 the sleep is (0+1)*2*1000 =
        // 2000 ms and the count becomes 1; the next failure sleeps 4000 ms and reaches 2; a third
        // failure skips. The sleep blocks the callback thread.
        if (flag && sender.retryCount < 2) {
            Logger.debug("SimpleNgPipesSender", "Do retry#" + sender.retryCount);
            SystemClock.sleep((sender.retryCount + 1) * 2 * 1000);
            sender.retryCount = 1 + sender.retryCount;
            sender.postPayload((String)sender.pendingMessages.peek());
        } else {
            // A skipped payload is discarded and the queue moves on.
            Logger.debug("SimpleNgPipesSender", "Skip current content:" + content2);
            advanceQueue();
        }
    }
}
