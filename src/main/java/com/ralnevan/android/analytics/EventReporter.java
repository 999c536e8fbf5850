/*
 * Process-wide analytics entry point. initialize builds the singleton with a one-thread executor,
 * a BatchSender over an NgPipesSender for the endpoint, and the sanitizer chain. report turns an
 * event into JSON on the caller's thread, then on the worker runs each filter and appends the text
 * to the batch. flush pushes the pending batch to the sender. Events reported before initialize
 * are dropped with a warning.
 */
package com.ralnevan.android.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.ralnevan.android.network.util.NetworkHelper;
import com.ralnevan.android.utils.Logger;

/**
* The Ralnevan Event Reporter. Recieves Ralnevan event objects (all subclasses of EventBase) and
* reports asynchronously each of them to the Ralnevan Log Server via HTTP.
*/
public class EventReporter {

    private static EventReporter instance = null;

    /**
     * Instantiates the EventReporter. Must be called before any state-changing method.
     * @param context A valid app context.
     * @param url The Ralnevan Log Server endpoint URL.
     * @return The created (and initialized) EventReporter instance.
     */
    public static EventReporter initialize(Context context, String url) {
        // A second call replaces the singleton; reports made afterwards go to the new instance.
        EventReporter.instance = new EventReporter(context, url);
        return EventReporter.instance;
    }

    /**
     * Checks if EventReporter has been initialized already.
     * @return True if EventReporter has already been initialized.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns the initialized instance of EventReporter.
     * @return The initialized instance of EventReporter.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            // The exception is only passed to the logger for its stack trace; null is still
            // returned.
            Logger.warn("EventReporter", "EventReporter's instance is not created yet.",
                    new IllegalStateException());
        }
        return instance;
    }

    /**
     * Reports a Ralnevan event to the Ralnevan Log Server.
     * @param event The event to be reported.
     */
    public static void report(EventBase event) {
        if (isInitialized()) {
            final EventReporter reporter = getInstance();
            // Serialized on the caller's thread, so the event's values and the evts time reflect
            // the moment of reporting, not the moment the worker runs.
            final JSONObject object = event.toJsonObject();
            reporter.executor.submit(new Runnable() {
                public final void run() {
                    try {

                        // Filters run in the order added in the constructor: an evid of "shb-1"
                        // becomes "shb1", then "SHB1".
                        for (EventFilter f : reporter.processors) {
                            f.sanitize(object);
                        }

                        String s = object.toString();
                        if (reporter.batchSender != null) {
                            reporter.batchSender.append(s);
                        }
                    } catch(Exception e) {
                        Logger.error("EventReporter", "Exception sending event:", e);
                    }
                }
            });
        } else {
            Logger.warn("EventReporter", "EventReporter's instance is not created. Please initialize Ralnevan.");
        }
    }

    /**
     * Instructs the reporter to completely flush all outstanding events.
     */
    public final void flush() {
        if (batchSender != null) {
            // Runs on the caller's thread, not on the executor, so events still waiting in the
            // executor's queue are not part of this batch.
            batchSender.flush();
        }
    }

    /**
     * Constructor.
     */
    private EventReporter(Context context, String url) {
        // A single worker thread keeps appends in the order report was called.
        executor = Executors.newFixedThreadPool(1);
        networkHelper = new NetworkHelper(context);
        networkHelper.setTag("analytics");
        batchSender = new BatchSender(new NgPipesSender(url));

        processors = new ArrayList();
        processors.add(new AlphanumericSanitizer());
        processors.add(new UpperCaseSanitizer());
    }

    private ExecutorService executor = null;
    private NetworkHelper networkHelper = null;
    BatchSender batchSender = null;

    ArrayList<EventFilter> processors = null;
}
