package com.ralnevan.android.ad.webclient;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.ralnevan.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wrapper class to handle all operations required to obtain user's
 * advertising identifier.
 * 
 * The Google Play Services SDK must be available at runtime in order 
 * for this class to work; it is accessed via reflection.
 */
public final class AdvertisingManager {
    
    private static final String LOGTAG = "AdIdHelper";
    
    /** Interval between refreshes of advertising ID (ms). */
    private static final long REFRESH_INTERVAL = 30000;
    
    /**
     * Created lazily by getInstance. The context from the first call is the one every later
     * background lookup uses.
     */
    private static AdvertisingManager instance = null;
    /**
     * Cached ID shared by all callers. When it is non-null, getAdvertisingId and runWhenReady
     * answer from it without touching the instance.
     */
    private static String adId = null;
    
    /** ExecutorService to handle requests */
    ExecutorService executor;
    
    /** Future that returns the advertising ID once retrieved */
    Future adIdFuture;
    
    /** Future for pending refresh requests */
    Future pendingRefresh;
    
    /** Whether meta data was found for Google Play Services */
    boolean hasPlayServices = false;
    
    /** Realtime timestamp of last refresh */
    long lastRefreshTime = 0;

    /**
     * AdvertisingCallback objects waiting for a lookup. A concurrent queue is used because callers
     * add to it while the worker thread polls it.
     */
    ConcurrentLinkedQueue listeners;
    
    private AdvertisingManager(final Context context) {
        adId = null;
        listeners = new ConcurrentLinkedQueue();
        // A single-thread executor runs tasks in submission order, so the meta-data check below
        // always finishes before the first lookup reads hasPlayServices.
        executor = Executors.newSingleThreadExecutor();
        // Sets hasPlayServices from the manifest meta data. Any failure leaves it false, and
        // getAdvertisingIdInfo then returns null.
        executor.submit(new Runnable() {
            public final void run() {
                hasPlayServices = false;
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    String packageName = context.getPackageName();
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(
                                packageName, PackageManager.GET_META_DATA);
                        if (appInfo != null && appInfo.metaData != null) {
                            if (appInfo.metaData.get("com.google.android.gms.version")
                                    != null) {
                                hasPlayServices = true;
                                Logger.verbose(LOGTAG, "Found meta data for Google Play Services");
                            } else {
                                Logger.error(LOGTAG, "Could not find meta data for Google Play Services");
                            }
                        } else {
                            Logger.error(LOGTAG, "Invalid ApplicationInfo or MetaData");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.error(LOGTAG, "Exception while searching for Google Play Services meta data: " + e.getMessage());
                    }
                }
            }
        });
        // First lookup. The result is null when Play Services is unavailable, the info cannot be
        // read, or limit ad tracking is on.
        adIdFuture = executor.submit(new Callable() {
            public final Object call() {
                String advertisingId = null;
                Object advertisingInfo = getAdvertisingIdInfo(context);
                if (advertisingInfo != null) {
                    boolean isLimitAdTrackingEnabled = checkLimitAdTracking(advertisingInfo);
                    Logger.verbose(LOGTAG, "isLimitAdTrackingEnabled is " + isLimitAdTrackingEnabled);
                    if (!isLimitAdTrackingEnabled) {
                        advertisingId = getIdFromInfo(advertisingInfo);
                        Logger.verbose(LOGTAG, "Advertising ID is " + advertisingId);
                    }
                }
                // Records when the lookup finished so refreshAdId can wait REFRESH_INTERVAL from
                // here. Listeners are flushed by the next task, once this result is set, even when
                // it is null.
                lastRefreshTime = SystemClock.elapsedRealtime();
                return advertisingId;
            }
        });
        executor.submit(new Runnable() {
            public final void run() {
                flushListeners();
            }
        });
    }

    /**
     * Returns the user's Android advertising ID if it is already available.
     * 
     * This does not wait for the advertising ID; if it has not been retrieved
     * yet, null is returned.  If there is a need to be notified when the
     * advertising ID is ready, use runWhenReady().
     * 
     * @param context Container activity.
     * 
     * @return Advertising ID.  Returns null if it is not available yet or
     *         if analytics opt-out is enabled.
     */
    public static synchronized String getAdvertisingId(Context context) {
        if (adId != null) {
            return adId;
        }
        String advertisingId = null;
        AdvertisingManager instance = getInstance(context);
        // Never blocks: the future is only read once it is done; otherwise null is returned.
        if (instance.adIdFuture.isDone()) {
            try {
                advertisingId = (String) instance.adIdFuture.get();
            } catch (InterruptedException e) {
                Logger.verbose(LOGTAG, "Unexpected error:", e);
            } catch (ExecutionException e) {
                Logger.verbose(LOGTAG, "Unexpected error:", e);
            } catch (CancellationException e) {
                Logger.verbose(LOGTAG, "Unexpected error:", e);
            }
        }
        // May start or adopt a background refresh. The value returned still comes from the
        // previous lookup.
        instance.refreshAdId(context);
        return advertisingId;
    }
            
    /**
     * Helper method to extract ad id from the passed in Info object. 
     * 
     * @param advertisingInfo An instance of Info in the ad identifier library. 
     * @return Advertising ID
     */
    private static String getIdFromInfo(Object advertisingInfo) {
        String advertisingId = null;
        if (advertisingInfo != null) {
            try {
                advertisingId = (String) Class.forName(
                        "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info")
                        .getMethod("getId").invoke(advertisingInfo);
            } catch (ClassNotFoundException e) {
                Logger.error(LOGTAG, "A required Google Play Services class was not found: ", e);
            } catch (NoSuchMethodException e) {
                Logger.error(LOGTAG, "A required Google Play Services method was not found: ", e);
            } catch (InvocationTargetException e) {
                Logger.error(LOGTAG, "Could not invoke a Google Play Services method: ", e);
            } catch (IllegalAccessException e) {
                Logger.error(LOGTAG, "Illegal access of Google Play Services exception: ", e);
            }
        }
        return advertisingId;
    }
    
    /**
     * Called on the worker thread after each lookup, so queued callbacks run there. It holds
     * no lock, so callbacks may call back into this class.
     */
    final void flushListeners() {
        AdvertisingCallback listener;
        
        while ((listener = (AdvertisingCallback) listeners.poll()) != null) {
            Logger.verbose(LOGTAG, "flushOnCompleteListeners:" + listener);
            listener.onAdvertisingInfo();
        }
    }
    
    /**
     * Notifies the listener once the advertising ID is available.
     * 
     * If the advertising ID is not available immediately, the listener is
     * queued and notified from the worker thread once the requested ID has
     * been retrieved.  This should be used instead of getAdvertisingId()
     * when the caller needs to wait for the advertising ID.
     * 
     * @param context Container activity.
     * @param listener AdvertisingCallback object.
     */
    public static synchronized void runWhenReady(
            Context context, AdvertisingCallback listener) {
        // The callback gets no ID argument and is invoked on the calling thread before this
        // returns.
        if (adId != null) {
            if (listener != null) {
                String advertisingId = adId;
                listener.onAdvertisingInfo();
            }
        } else {
            AdvertisingManager instance = getInstance(context);
            if (listener != null) {
                // If the lookup has finished, notify now; otherwise queue the listener for the
                // worker to notify.
                if (instance.adIdFuture.isDone()) {
                    try {
                        String advertisingId = (String) instance.adIdFuture.get();
                        listener.onAdvertisingInfo();
                    } catch (InterruptedException e) {
                        Logger.verbose(LOGTAG, "Unexpected error:", e);
                    } catch (ExecutionException e) {
                        Logger.verbose(LOGTAG, "Unexpected error:", e);
                    } catch (CancellationException e) {
                        Logger.verbose(LOGTAG, "Unexpected error:", e);
                    }
                } else {
                    instance.addOnCompleteListener(listener);
                }
                // A refresh is requested only when a listener was given.
                instance.refreshAdId(context);
            }
        }
    }
    
    private synchronized void addOnCompleteListener(
            AdvertisingCallback listener) {
        Logger.verbose(LOGTAG, "addOnCompleteListener:" + listener);
        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    /**
     * Force set the advertising ID, if it is known.
     * 
     * @param id Advertising ID string
     */
    public static void setAdId(String id) {
        // Once set, this value is returned ahead of any looked-up ID, skipping the
        // limit-ad-tracking check.
        adId = id;
    }

    /**
     * Get singleton instance.
     * 
     * @param context Container activity
     * 
     * @return AdvertisingManager instance.
     */
    private static AdvertisingManager getInstance(Context context) {
        // Creation is serialized only because both callers are static synchronized methods.
        if (instance == null) {
            instance = new AdvertisingManager(context);
        }
        return instance;
    }

    /**
     * Checks for limit ad tracking.
     * 
     * @param advertisingInfo Android Advertising ID info object
     * @return Whether analytics opt-out is enabled
     */
    private static boolean checkLimitAdTracking(Object advertisingInfo) {
        if (advertisingInfo != null) {
            try {
                return ((Boolean) Class.forName(
                        "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info")
                        .getMethod("isLimitAdTrackingEnabled").invoke(advertisingInfo));
            } catch (ClassNotFoundException e) {
                Logger.error(LOGTAG, "A required Google Play Services class was not found: ", e);
            } catch (NoSuchMethodException e) {
                Logger.error(LOGTAG, "A required Google Play Services method was not found: ", e);
            } catch (InvocationTargetException e) {
                Logger.error(LOGTAG, "Could not invoke a Google Play Services method: ", e);
            } catch (IllegalAccessException e) {
                Logger.error(LOGTAG, "Illegal access of Google Play Services exception: ", e);
            }
        }
        // Any reflection failure counts as tracking limited, so no ID is read.
        return true;
    }
    
    /**
     * Refresh advertising ID.  The refresh interval is set to REFRESH_INTERVAL.
     * 
     * @param context Container activity
     */
    private synchronized void refreshAdId(final Context context) {
        // No refresh starts while the first lookup is still running.
        if (!adIdFuture.isDone()) {
            Logger.verbose(LOGTAG, "Skip updating.  Initializing is not completed yet...");                
        } else {
            long now = SystemClock.elapsedRealtime();
            // A refresh goes through three stages across calls: start one when none is pending,
            // leave it while it runs, then swap it in once it is done.
            if (pendingRefresh == null) {
                // Start a new refresh
                if (executor.isShutdown()) {
                    Logger.verbose(LOGTAG, "my executor service is shutdown.");                
                } else if (now - lastRefreshTime < REFRESH_INTERVAL) {
                    Logger.verbose(LOGTAG, "Skip updating. " + 
                            lastRefreshTime + ":" + now);                
                } else {
                    pendingRefresh = executor.submit(new Callable() {
                        public final Object call() {
                            String advertisingId = null;
                            Object advertisingInfo = getAdvertisingIdInfo(context);
                            if (advertisingInfo != null) {
                                boolean isLimitAdTrackingEnabled = checkLimitAdTracking(advertisingInfo);
                                Logger.verbose(LOGTAG, "isLimitAdTrackingEnabled is " + isLimitAdTrackingEnabled);
                                if (!isLimitAdTrackingEnabled) {
                                    advertisingId = getIdFromInfo(advertisingInfo);
                                    Logger.verbose(LOGTAG, "Advertising ID is " + advertisingId);
                                }
                            }
                            lastRefreshTime = SystemClock.elapsedRealtime();
                            flushListeners();                
                            return advertisingId;
                        }
                    });
                }
            } else if (pendingRefresh.isDone()) {
                // Refresh is complete.  Update adIdFuture.
                try {
                    Logger.verbose(LOGTAG, "Refreshing Advertising ID: " + 
                            (String) adIdFuture.get() + " -> " +
                            (String) pendingRefresh.get());
                } catch (Exception e) {
                    // Only used for logging; failures are ignored
                }
                // The swap happens only on a later call after completion, so the call that started
                // the refresh still sees the old ID.
                adIdFuture = pendingRefresh;
                pendingRefresh = null;
            }
        }
    }

    /**
     * Handles requesting advertising ID info from Google Play Services.
     * 
     * Returns null if Google Play Services meta data was not found or the
     * info could not be retrieved.
     * 
     * @param context Container activity.
     * 
     * @return AdvertisingId.Info object; null if not available.
     */
    final Object getAdvertisingIdInfo(Context context) {
        Object advertisingInfo = null;
        // hasPlayServices is set by the first executor task, which runs before every lookup on the
        // same thread.
        if (hasPlayServices) {
            try {
                // Called through reflection so this class loads without Play Services. The
                // receiver is null because the method is static. It blocks, so it is only called
                // from the executor.
                advertisingInfo = Class.forName(
                        "com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(
                                null, context);
                Logger.info(LOGTAG, "Successfully retrieved Advertising id client info.");
            } catch (ClassNotFoundException e) {
                Logger.error(LOGTAG, "A required Google Play Services class was not found: ", e);
            } catch (NoSuchMethodException e) {
                Logger.error(LOGTAG, "A required Google Play Services method was not found: ", e);
            } catch (InvocationTargetException e) {
                Logger.error(LOGTAG, "Could not invoke a Google Play Services method: ", e);
            } catch (IllegalAccessException e) {
                Logger.error(LOGTAG, "Illegal access of Google Play Services exception: ", e);
            }
        } else {
            Logger.error(LOGTAG, "Could not access Google Play Services. Does your AndroidManifest.xml allow it?");
        }
        return advertisingInfo;
    }
}
