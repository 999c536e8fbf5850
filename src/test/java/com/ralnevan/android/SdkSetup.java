package com.ralnevan.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

/** The set-up the SDK's tests share: the development config, the device's store app, the main looper. */
public final class SdkSetup {
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Starts the stand-in server and points the development config at it. */
    public static PlatformServer server() throws IOException {
        PlatformServer server = new PlatformServer();
        config(server.domain(), server.domain());
        return server;
    }

    /** Writes the development config: JP's web pages at the web host, its API at the api host. */
    public static void config(String web, String api) throws IOException {
        regions("{\"JP\":{\"hostConfig\":{\"spWebDomain\":\"" + web + "\",\"spWebSSLUrl\":\"http://" + web
                + "\",\"pfApiDomain\":\"" + api + "\",\"iapApiUrl\":\"http://" + web + "\"}}}");
    }

    /** Writes the development config with the regions given. */
    public static void regions(String regions) throws IOException {
        // FileWriter truncates, so each call replaces the whole config rather than adding regions.
        FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json"));
        w.write("{\"regions\":" + regions + "}");
        w.close();
    }

    /** An activity on a device without the store: billing does not bind. */
    public static Activity activityWithoutStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bind with this action now fails, so billing has no service.
        shadowOf(activity.getApplication()).declareActionUnbindable(BIND);
        return activity;
    }

    /** The store app on this device is the stand-in: it sells nothing unless the test's own call has it sell. */
    public static InAppBillingService store() {
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), store.onBind(bind));
        return store;
    }

    /** Initialises the SDK for JP on the development hosts, without the splash. */
    public static void initialize(Activity activity) {
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.RESERVED4, "12345", "key", "secret", activity, false);
    }

    /** Runs the main looper until done, for at most 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        // 500 rounds with a 20 ms sleep give the 10 s bound; the loop stops as soon as done is
        // true.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.call());
    }

    /** Runs the main looper for the time given, so the SDK's worker threads can post back. */
    public static void idle(long ms) throws InterruptedException {
        // Idles, then sleeps 20 ms, until the time is spent; with ms of 0 or less the looper is
        // never idled.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
