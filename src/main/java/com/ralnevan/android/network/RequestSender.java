/*
 * Builds a JSON-RPC envelope for each call, signs it, and posts it through one HTTP client shared
 * by all senders. Ids come from a process-wide counter, so every call in the process gets a
 * distinct, increasing id. setApiUrl must run before send, because the URL is both the request
 * target and part of the signature.
 */
package com.ralnevan.android.network;

import android.text.TextUtils;

import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.android.utils.OAuthCredentials;
import com.ralnevan.android.utils.OAuthSigner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform API's JSON-RPC client. Each call is one POST of {"method", "params", "id"} to the
 * API URL, signed with OAuth over its body, and its answer goes to a JsonResponseHandler.
 */
public class RequestSender {

    /**
     * Shared across all instances and starting at zero, so the first call gets id 1.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    /**
     * Created lazily on the first send and reused by every sender after that.
     */
    private static AsyncHttpClient client;

    private final OAuthCredentials credentials;

    private final String userAgent;

    private String apiUrl;

    public RequestSender(OAuthCredentials credentials, String appId, String versionName, String sdkVersion)
            throws InvalidCredentialsConfigurationException {
        // Both parts are needed to sign, so a missing or empty one fails here instead of on the
        // first send.
        if (credentials == null || TextUtils.isEmpty(credentials.getConsumerKey())
                || TextUtils.isEmpty(credentials.getConsumerSecret())) {
            throw new InvalidCredentialsConfigurationException("A consumer key and secret are required.");
        }
        this.credentials = credentials;
        // Example: app "game", version "1.2" and SDK "3.0" give "game/1.2 RalnevanSDK/3.0".
        this.userAgent = appId + "/" + versionName + " RalnevanSDK/" + sdkVersion;
    }

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void send(String method, JSONObject params, JsonResponseHandler handler) {
        JSONObject call = new JSONObject();
        try {
            call.put("method", method);
            // Null params become {}, so the server always receives a params object.
            call.put("params", params != null ? params : new JSONObject());
            call.put("id", lastId.incrementAndGet());
        } catch (JSONException e) {
            // Turns the checked JSON error into an unchecked one, so callers of send need no try
            // block.
            throw new IllegalArgumentException(e);
        }
        StringEntity body = new StringEntity(call.toString(), ContentType.APPLICATION_JSON);
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.POST);
        request.setPath(apiUrl);
        request.setBody(body);
        request.setHeader("User-Agent", userAgent);
        // The signature covers this exact body entity and no extra parameters, so the body must
        // not change after this point.
        request.setHeader("Authorization",
                new OAuthSigner(credentials).getAuthorizationHeader(HttpRequest.POST, apiUrl, new ArrayList(), body));
        getClient().sendRequest(request, handler);
    }

    /**
     * Alias for send.
     */
    public void sendRequest(String method, JSONObject params, JsonResponseHandler handler) {
        send(method, params, handler);
    }
}
