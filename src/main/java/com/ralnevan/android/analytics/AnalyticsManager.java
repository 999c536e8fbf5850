/*
 * Tracks one analytics session at a time through a shared instance. sessionStart is zero between
 * sessions and holds the start time in milliseconds while one runs. startSession and the static
 * endSession both synchronize on the instance, so a resume and a background transition cannot
 * change it at the same time. Repeated resumes report the base event only once per session.
 */
package com.ralnevan.android.analytics;

import android.app.Activity;

import com.ralnevan.android.utils.Logger;

/**
 * Keeps the analytics session of the app: started when the app comes to the front, ended when it
 * goes to the background. Created by Platform.startAnalytics when the server supports analytics.
 * A session's start is reported as the base event; its end sends the events batched so far.
 */
public final class AnalyticsManager {

    private static AnalyticsManager instance = null;

    private final Activity activity;

    private long sessionStart = 0;

    private AnalyticsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the shared instance, so endSession acts only on the latest one.
     */
    public static AnalyticsManager initialize(Activity activity) {
        instance = new AnalyticsManager(activity);
        return instance;
    }

    /**
     * Null until initialize has run.
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }

    public final synchronized void startSession() {
        // Zero marks no running session, so a second resume within a session reports nothing.
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
            EventReporter.report(new EventBase());
            Logger.debug("AnalyticsManager", "session started:" + activity);
        }
    }

    public final void onResume() {
        startSession();
    }

    public static void endSession() {
        if (instance != null) {
            synchronized (instance) {
                // A second background call without a resume in between finds zero and flushes
                // nothing.
                if (instance.sessionStart != 0) {
                    Logger.debug("AnalyticsManager", "session ended after "
                            + (System.currentTimeMillis() - instance.sessionStart) + " ms");
                    // Reset before flushing so that the next resume starts a new session.
                    instance.sessionStart = 0;
                    EventReporter.getInstance().flush();
                }
            }
        }
    }
}
