/*
 * Stores the install referrer from the broadcast in private preferences and reads it back later
 * through a static accessor. Because it is stored there, the value survives process restarts
 * between install and its later use.
 */
package com.ralnevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnevan.android.utils.Logger;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its referrer, which the login cookies
 * (SP_SDK_INSTALL_REFERRER) and analytics events send on.
 */
public class TrackingReceiver extends BroadcastReceiver {

    private static final String PREFS = "ralnevan_tracking";

    private static final String KEY_REFERRER = "install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without this extra yields null.
        String referrer = intent.getStringExtra("referrer");
        Logger.debug("TrackingReceiver", "install referrer:" + referrer);
        // A null referrer is ignored, so an earlier stored value is not overwritten by an empty
        // broadcast.
        if (referrer != null) {
            // commit writes synchronously, so the value is on disk before onReceive returns.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_REFERRER, referrer).commit();
        }
    }

    /**
     * Returns the referrer received at install, or null when none came (or no context is given).
     */
    public static String getInstallReferrer(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(KEY_REFERRER, null);
    }
}
