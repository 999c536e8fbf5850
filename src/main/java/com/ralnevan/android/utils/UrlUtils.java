package com.ralnevan.android.utils;

import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * utility used for parsing URLs
 */
public final class UrlUtils {
    /**
     * Parses a query string into a list of name-value pairs
     */
    public static List parseQueryString(String queryString) {
        // The query is attached to a placeholder host only so that URLEncodedUtils can parse it as
        // a URI.
        URI uri = null;
        try {
            uri = new URI("http://localhost/?" + queryString);
        } catch (URISyntaxException e) {
            // On a syntax error an empty list is returned.
            Logger.exception("UrlUtils", "parseQueryString error", e);
            return new ArrayList();
        }
        return URLEncodedUtils.parse(uri, "UTF-8");
    }

    /**
     * Parses a URL into a bundle
     */
    public static Bundle parseUrlToBundle(String url) {
        // This replaces every occurrence of "ngcore", not only the scheme, so that java.net.URL
        // accepts the custom scheme.
        url = url.replace("ngcore", "http");
        URL targetURL;
        Bundle params;
        try {
            targetURL = new URL(url);
            // parse all query params and anchor params then merge them
            params = parseQuery(targetURL.getQuery());
            // The fragment is merged after the query, so fragment values overwrite query values
            // with the same key.
            params.putAll(parseQuery(targetURL.getRef()));
        } catch (MalformedURLException e1) {
            // A malformed URL yields an empty bundle rather than an error.
            params = new Bundle();
        }
        return params;
    }

    /**
     * Accepts a URL or a web app-specific protocol (js) as the url paramter
     */
    public static boolean isWebUrl(String url) {
        boolean ret = false;
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            Logger.debug("UrlUtils", "null url:", e);
            return ret;
        }
        if (uri == null) {
            Logger.debug("UrlUtils", "null url:" + url);
            return ret;
        }
        String protocol = uri.getScheme();
        // A URI with no scheme, such as a relative path, is accepted.
        if (protocol != null) {
            protocol = protocol.toLowerCase();
            if (!("http".equals(protocol) || "https".equals(protocol) || "javascript"
                    .equals(protocol))) {
                Logger.debug("UrlUtils", "Unexpected protocol:" + protocol);
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * this method accepts a URL or something that is NOT a file, such
     * as an email or any other protocol. It returns true if it is not
     * a file, false if it is a file. It assumes the parameter is an url
     * is not a validation of it being a url.
     */
    public static boolean isNotFileUrl(String url) {
        boolean ret = false;
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            Logger.debug("UrlUtils", "null url:", e);
            return ret;
        }
        if (uri == null) {
            Logger.debug("UrlUtils", "null url:" + url);
            return ret;
        }
        String protocol = uri.getScheme();
        // A URI with no scheme also passes, and only "file" in any letter case is rejected.
        if (protocol != null) {
            protocol = protocol.toLowerCase();
            if ("file".equals(protocol)) {
                Logger.debug("UrlUtils", "Unexpected protocol:" + protocol);
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * Parses a query string into a bundle
     */
    private static Bundle parseQuery(String query) {
        Bundle params = new Bundle();

        if (query != null) {
            String[] parameters = query.split("&");
            for (String parameter : parameters) {
                // "a=b=c" splits into 3 parts and is skipped silently. "a" and "a=" both map to an
                // empty string, since split drops trailing empty parts.
                String[] keyValue = parameter.split("=");
                try {
                    if (keyValue.length == 2) {
                        // Duplicate keys keep the last value.
                        params.putString(URLDecoder.decode(keyValue[0], "UTF-8"),
                                URLDecoder.decode(keyValue[1], "UTF-8"));
                    } else if (keyValue.length == 1) {
                        params.putString(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.exception("UrlUtils", "could not decode URL(s).", e);
                }
            }
        }
        return params;
    }
}
