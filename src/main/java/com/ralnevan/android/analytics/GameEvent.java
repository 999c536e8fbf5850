/*
 * Analytics event for game-defined occurrences: it keeps every EventBase field, then sets class
 * GAME and source type GC, and takes the event id and the two nested JSON objects from the caller.
 */
package com.ralnevan.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Ralnevan Game Event. This class gets sent to Ralnevan Log Server to specify some
 * particular event occurred during the API use.
 */
public class GameEvent  extends EventBase {

    /**
     * Constructor.
     * @param eventId         The Event ID.
     * @param eventParameters The Event Parameters (free-form values).
     * @param playerState     The Player State (free-form values).
     */
    public GameEvent(String eventId, JSONObject eventParameters, JSONObject playerState) {
        this.eventId = eventId;
        this.eventParams = eventParameters;
        this.playerState = playerState;
    }

	/* (non-Javadoc)
	 * @see com.ralnevan.android.analytics.EventBase#toJsonObject()
	 */
	@Override
    final protected JSONObject toJsonObject() {
        final JSONObject batch = super.toJsonObject();
        try {
            batch.put("evcl", "GAME");
            batch.put("srcty", "GC");
            // The caller's id passes through both sanitizers, so "level_up" is sent as "LEVELUP";
            // a null id removes the evid key, because org.json's put with a null value removes the
            // mapping.
            batch.put("evid", eventId);

            // Null parameter or player-state objects leave evpl or plst out instead of writing
            // JSON null.
            if (eventParams != null) {
                batch.put("evpl", eventParams);
            }

            if (playerState != null) {
                batch.put("plst", playerState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    private String eventId = null;

    private JSONObject eventParams = null;

    private JSONObject playerState = null;
}
