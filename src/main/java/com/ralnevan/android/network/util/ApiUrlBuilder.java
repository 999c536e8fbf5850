/*
 * Joins the scheme, the server (including any port) and the fixed path. The server is inserted as
 * given, so it must not carry a scheme or a trailing slash.
 */
package com.ralnevan.android.network.util;

/**
 * The JSON-RPC endpoint on the platform API server: https in production, http otherwise.
 */
public final class ApiUrlBuilder {

    public static String buildApiUrl(String apiServer, boolean production) {
        return (production ? "https://" : "http://") + apiServer + "/api/jsonrpc";
    }
}
