/*
 * Queues JSON log records and posts them to the server's /_api_currency_tr endpoint from a
 * background thread, only when Platform.isKoreaRegion() is true. init must run first; until then
 * each log call fails its state check, logs the error and drops the record. logWithData builds a
 * record and appends it to the shared pending queue, starting a sender thread when the sending
 * flag is false. That thread runs sendPendingLogs, which posts the queue head first and removes an
 * entry only after a 200 reply, so records left after a failure wait for a later sender.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteLogger {
    /**
     * Stays null until init; calling init again replaces it with an instance whose queue is empty.
     */
    private static RemoteLogger instance = null;
    /**
     * volatile so the reset done by the sender thread is seen by threads calling logWithData.
     */
    volatile boolean sending;
    /**
     * Holds JSONObject records; filled by callers and drained by the sender thread.
     */
    ConcurrentLinkedQueue pending;

    RemoteLogger() {
        sending = false;
        pending = new ConcurrentLinkedQueue();
    }

    public static void init() {
        instance = new RemoteLogger();
    }

    /**
     * Same as logWithData with an empty log_data field.
     */
    public static void log(String s, String s1) {
        logWithData(s, s1, "");
    }

    /**
     * The three arguments become order_id, stage and log_data; null arguments, a null user id and
     * a null app id are sent as empty strings.
     */
    public static void logWithData(String s, String s1, String s2) {
        try {
            if (!Platform.isKoreaRegion()) {
                return;
            }
            String s3 = s != null ? s : "";
            String s4 = s1 != null ? s1 : "";
            String s5 = s2 != null ? s2 : "";
            String s6 = UserManager.getInstance().getUserId();

            if (s6 == null) {
                s6 = "";
            }
            String s7 = Platform.getInstance().getAppId();

            if (s7 == null) {
                s7 = "";
            }
            JSONObject logDataObject = new JSONObject();

            try {
                logDataObject.put("user_id", s6);
                logDataObject.put("app_id", s7);
                logDataObject.put("order_id", s3);
                logDataObject.put("stage", s4);
                logDataObject.put("log_data", s5);
                // Seconds, not milliseconds: 1700000000999 ms becomes 1700000000.
                logDataObject.put("timestamp", System.currentTimeMillis() / 1000L);
                logDataObject.put("sdk_type", SdkInfo.getTarget());
                logDataObject.put("log_version", 1);
                // Thrown and caught just below, so without init the record is logged as an error
                // and discarded.
                if (instance == null)
                    throw new IllegalStateException();
                final RemoteLogger target = instance;
                target.pending.add(logDataObject);
                // The flag is set before the thread starts, so calls made while it drains only
                // enqueue.
                if (!target.sending) {
                    target.sending = true;
                    (new Thread(new Runnable() {

                        public final void run() {
                            sendPendingLogs(target.pending);
                            target.sending = false;
                        }

                    })).start();
                }
                return;
            } catch (JSONException jsonexception) {
                Logger.exception("RemoteLogger", "Could not execute reportIabV3.", jsonexception);
            } catch (IllegalStateException illegalstateexception) {
                Logger.exception("RemoteLogger", "Could not execute reportIabV3.",
                        illegalstateexception);
            }
        } catch (Throwable throwable) {
            // Catches anything else thrown above, such as from the user or platform lookups, so
            // logging never throws into the caller.
            Logger.exception("RemoteLogger", throwable.getMessage(), throwable);
        }
    }

    private static void sendPendingLogs(final ConcurrentLinkedQueue queue) {
        String url = null;
        try {
            // If the server config is not ready the method returns with every record still queued.
            url = ServerConfig.getInstance().getServerUrl();
        } catch (SDKException exception) {
            Logger.exception("RemoteLogger", "Ralnevan system is not ready.",
                    exception);
            return;
        }

        url += "/_api_currency_tr";
        // One client serves the whole drain and is shut down in finally.
        DefaultHttpClient client = new DefaultHttpClient();
        try {

            String res = null;
            do {

                // peek, not poll: the head stays queued until the handler sees a 200 status.
                JSONObject json = (JSONObject) queue.peek();
                if (json == null)
                    break;
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setEntity(new StringEntity(json.toString()));
                // The handler returns "ok." on 200 and null otherwise, so the first failed post
                // ends the loop with that record still at the head.
                res = (String) client.execute(httpPost,
                        new ResponseHandler() {
                            public final Object handleResponse(
                                    HttpResponse httpResponse) {
                                StatusLine statusLine = httpResponse
                                        .getStatusLine();
                                String result = null;
                                if (statusLine.getStatusCode() == 200) {
                                    queue.poll();
                                    result = "ok.";
                                } else {
                                    Logger
                                            .warn(
                                                    "RemoteLogger",
                                                    (new StringBuilder())
                                                            .append(
                                                                    "could not send log to remote server:")
                                                            .append(
                                                                    statusLine
                                                                            .getStatusCode())
                                                            .append(", ")
                                                            .append(
                                                                    statusLine
                                                                            .getReasonPhrase())
                                                            .toString());
                                }
                                return result;
                            }

                        });

            } while (res != null);
            // When pending = [1,2,3,4,5] , which is not empty,
            // /_api_currency_tr is be called to add 1 into server.
            // After called successfully, the server throw back a 200
            // and ResponseHandler.handleResponse() will return "ok."
            // and delete 1 from pending.
            // Next time, try to send 2 and so on .....
        } catch (ClientProtocolException clientProtocolException) {
            Logger.exception("RemoteLogger", "Could not log:",
                    clientProtocolException);
        } catch (IOException ioException) {
            // An I/O error also ends the drain; records not yet confirmed stay in pending.
            Logger.exception("RemoteLogger", "Could not log:", ioException);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

}
