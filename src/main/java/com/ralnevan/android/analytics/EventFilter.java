/*
 * Contract for the per-event transformations EventReporter applies, in list order, to each event's
 * JSON on its worker thread before batching.
 */
package com.ralnevan.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventFilter {
    /**
     * Mutates the input JSONObject in some way, such as eliding or transforming the values of
     * certain fields.
     */
    void sanitize(JSONObject json) throws JSONException;
}
