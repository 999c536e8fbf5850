/*
 * Runs on every response before its body is read. A gzip-encoded entity is swapped for one that
 * decompresses while it is read; other answers are left untouched.
 */
package com.ralnevan.android.network;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * AsyncHttpClient asks for gzip; this inflates a gzip-encoded answer before it is read.
 */
final class ResponseInterceptor implements HttpResponseInterceptor {

    /**
     * The client argument is not kept.
     */
    ResponseInterceptor(AsyncHttpClient client) {
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // No entity, or no Content-Encoding header, means there is nothing to inflate.
        Header encoding = entity != null ? entity.getContentEncoding() : null;
        if (encoding == null) {
            return;
        }
        for (HeaderElement element : encoding.getElements()) {
            // Compared ignoring case, so "GZIP" also matches. The method returns on the first
            // match, so the entity is wrapped only once.
            if (element.getName().equalsIgnoreCase("gzip")) {
                response.setEntity(new GzipDecompressingEntity(entity));
                return;
            }
        }
    }
}
