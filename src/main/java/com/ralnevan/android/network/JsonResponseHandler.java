/*
 * Turns a raw response body into one of three outcomes. A parse failure goes to the Throwable path
 * with the body, an error member goes to the Error path, and anything else goes to the success
 * path. Each hook calls the next by default, so a subclass overrides whichever name it uses and
 * still receives the result.
 */
package com.ralnevan.android.network;

import com.ralnevan.android.Error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON-RPC answer and calls the hooks its subclasses override. Subclasses use one of
 * several sets of hook names, so each hook hands on to its alias by default:
 * onSuccess(JSONObject) to onResponse; onFailure(Error, JSONObject) to onError and then
 * onRequestFailure; onFailure(Throwable, String) to onConnectionFailure.
 * An object result is handed on unwrapped; any other result comes in its whole answer, under
 * "result". An "error" member becomes an Error with its code and description.
 */
public class JsonResponseHandler extends ResponseHandler {

    /**
     * The listener is kept by each subclass; some pass null.
     */
    public JsonResponseHandler(Object listener) {
    }

    @Override
    public void onSuccess(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, is handled like a connection
            // failure and passed on as raw text.
            onFailure(e, response);
            return;
        }
        JSONObject error = json.optJSONObject("error");
        // An error member wins even when a result is also present.
        if (error != null) {
            onFailure(Error.createFromJson(error), json);
            return;
        }
        JSONObject result = json.optJSONObject("result");
        // Example: {"result":{"a":1}} hands on {"a":1}. {"result":5} hands on the whole answer, so
        // the subclass reads result from it.
        onSuccess(result != null ? result : json);
    }

    /**
     * Overriding this without calling super stops the call from reaching onResponse.
     */
    public void onSuccess(JSONObject result) {
        onResponse(result);
    }

    public void onResponse(JSONObject result) {
    }

    public void onFailure(Error error, JSONObject response) {
        onError(error, response);
    }

    public void onError(Error error, JSONObject response) {
        onRequestFailure(error, response);
    }

    public void onRequestFailure(Error error, JSONObject response) {
    }

    @Override
    public void onFailure(Throwable throwable, String responseBody) {
        onConnectionFailure(throwable, responseBody);
    }

    public void onConnectionFailure(Throwable throwable, String responseBody) {
    }
}
