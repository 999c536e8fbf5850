/*
 * Mirrors each host's Cookie header string into a private preferences file, one entry per host,
 * and rebuilds the in-memory cookies from that file on construction. Every cookie gets the host as
 * its domain and "/" as its path.
 */
package com.ralnevan.android.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A cookie store for the HTTP client that keeps each host's cookies in the app's preferences,
 * so they outlive the process.
 */
public class PersistentCookieStore extends BasicCookieStore {

    private static final long serialVersionUID = 1L;

    private final transient SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("com.ralnevan.android.network.cookies", Context.MODE_PRIVATE);
        // setCookies writes every value here as a String, so the cast holds as long as nothing
        // else writes to this file.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            addParsed(entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * Takes a Cookie header value for the host ("a=1; b=2").
     */
    public void setCookies(String host, String cookies) {
        if (cookies == null) {
            return;
        }
        // apply writes in the background. A later string for the same host replaces the stored
        // one, so only the newest string for each host is reloaded next time.
        prefs.edit().putString(host, cookies).apply();
        addParsed(host, cookies);
    }

    private void addParsed(String host, String cookies) {
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            // Pieces with no "=" or with an empty name, such as "flag" or "=x", are skipped.
            if (eq > 0) {
                // Example: "a=1; b=2" gives cookies a=1 and b=2. Only the first "=" splits, so a
                // value may itself contain "=".
                BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                // The port is dropped, so "host:8080" becomes domain "host".
                cookie.setDomain(host.split(":")[0]);
                cookie.setPath("/");
                addCookie(cookie);
            }
        }
    }
}
