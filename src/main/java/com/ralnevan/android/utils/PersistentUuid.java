/*
 * Supplies one process-wide UUID that survives restarts by keeping it as a JSON string {"uuid":
 * ...} in a private SharedPreferences file. getUuid on the singleton loads it on first call
 * through loadOrCreateUuid, which asks readStoredJson for the stored JSON and falls back to a
 * fresh random UUID, writing it back when a context is available. The result is cached in the
 * instance, so later calls return it without touching storage.
 */
package com.ralnevan.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class PersistentUuid implementation.
 */

// -----------------------------------------------------------------------------------
// !!!!!!!!!! Do not specify direct dependency to external library in this class. !!!!!!!!!!
// -----------------------------------------------------------------------------------

public final class PersistentUuid {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static PersistentUuid instance = new PersistentUuid();
    private static final String TAG = "PersistentUUID";

    public static PersistentUuid getInstance() {
        return instance;
    }

    /**
     * Any read or parse failure is logged and treated as no stored UUID, so a corrupt entry is
     * replaced by a new random UUID rather than failing.
     */
    private static UUID loadOrCreateUuid(Context context) {
        UUID uuid = null;
        JSONObject json;

        try {
            json = readStoredJson(context);
            if (json != null) {
                String uuidStr = json.optString("uuid", null);

                if (uuidStr != null) {
                    // A malformed stored string makes fromString throw IllegalArgumentException,
                    // which is caught below.
                    uuid = UUID.fromString(uuidStr);
                }
            }
        } catch (JSONException jsone) {
            Logger.warn(TAG, "Could not read valid data.");
            Logger.error(TAG, "The exceptios is:", jsone);
        } catch (IllegalArgumentException iae) {
            // json string is not a valid uuid
            Logger.error(TAG, "Loaded JSON data is not valid format.", iae);
        } catch (NullPointerException npe) {
            Logger.error(TAG, "Unexpected error.", npe);
        } catch (Exception e) {
            Logger.error(TAG, "Unexpected error.", e);
        }

        // Reached when nothing was stored, the context was null, or loading failed.
        if (uuid == null) {
            // Create the new UUID and create json
            uuid = UUID.randomUUID();
            json = new JSONObject();
            try {
                json.put("uuid", uuid.toString());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            try {
                // -- store uuid
                if (context == null) {
                    Logger.debug(TAG,
                            "Could not write uuid to SharedPreference, the context is null");
                } else {
                    // Mode 0 is Context.MODE_PRIVATE; the file name and key must match the ones
                    // read in readStoredJson.
                    SharedPreferences.Editor editor = context.getSharedPreferences(
                            "com.ralnevan.android.utils.persistentuuid", 0).edit();
                    editor.putString("com.ralnevan.android.utils.persistentuuid.uuid",
                            json.toString());
                    // apply writes asynchronously and reports no failure; the new UUID is returned
                    // even if it was never saved, and with a null context a later process will
                    // create a different one.
                    editor.apply();
                }

            } catch (Exception e) {
                Logger.warn(TAG, "Could not write UUID to the shared preference.", e);
            }
        }

        return uuid;
    }

    /**
     * @return Filled in JSONObject if properly read, null otherwise.
     * @throws JSONException
     */
    private static JSONObject readStoredJson(Context context) throws JSONException {
        JSONObject jsonObject = null;

        // -- read from SharedPreference first
        if (context == null) {
            Logger.debug(TAG, "Could not read uuid to SharedPreference, the context is null");
        } else {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.ralnevan.android.utils.persistentuuid", 0);
            try {
                String jsonString = prefs.getString("com.ralnevan.android.utils.persistentuuid.uuid",
                        null);

                if (jsonString != null) {
                    // A value that is not valid JSON makes this throw JSONException, which
                    // propagates to loadOrCreateUuid.
                    return new JSONObject(jsonString);
                }
            } catch (ClassCastException e) {
                // getString throws ClassCastException when the key holds a non-string value; that
                // case is treated like an absent entry.
                Logger.debug(TAG, "Could not read UUID from SharedPreference.", e);
            }
        }

        return jsonObject;
    }

    /**
     * Cached after the first getUuid call; later calls ignore their context argument.
     */
    private UUID uuid;

    private PersistentUuid() {
    }

    public UUID getUuid(Context context) {
        if (uuid == null) {
            uuid = loadOrCreateUuid(context);
        }
        return uuid;
    }

}
