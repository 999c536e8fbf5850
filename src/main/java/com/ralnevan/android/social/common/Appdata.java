package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.AppdataApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App data store API. Calls are passed on to the implementation of the current region.
 *
 */
public final class Appdata {

    /**
     * Deletes one or more entries in an app data store.
     *
     * @param   keys      An array of keys of entries to delete.
     * @param   listener  Listener expected to receive results. See {@link Appdata$OnDeleteEntriesComplete}.
     *
     */
    public static void deleteEntries(ArrayList keys, Appdata$OnDeleteEntriesComplete listener) {
        // Only the Japan and Korea regions reach AppdataApi. In any other region the call returns
        // without touching the listener, so neither onSuccess nor onError is ever called.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                AppdataApi.deleteEntries(keys, listener);
            }
        } else {
            // The Japan branch makes the same call as the Korea branch. Both regions share
            // AppdataApi, so a change here has to be made in both branches.
            AppdataApi.deleteEntries(keys, listener);
        }
    }

    /**
     * Returns one or more entries retrieved from an app data store.
     *
     * @param   keys      An array of keys of the entries to be retrieved.
     * @param   listener  Listener expected to receive results. See {@link Appdata$OnGetEntriesComplete}.
     *
     */
    public static void getEntries(ArrayList keys, Appdata$OnGetEntriesComplete listener) {
        // Outside Japan and Korea nothing is fetched and the listener is never called, so a caller
        // waiting on it must not block.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                AppdataApi.getEntries(keys, listener);
            }
        } else {
            AppdataApi.getEntries(keys, listener);
        }
    }

    /**
     * Adds or updates one or more entries in an app data store.
     *
     * @param   entries   An object whose key corresponds to the key of an entry
     *                    you specify, and whose value corresponds to the new value
     *                    of the entry.
     * @param   listener  Listener expected to receive results. See {@link Appdata$OnUpdateEntriesComplete}.
     *
     */
    public static void updateEntries(HashMap entries, Appdata$OnUpdateEntriesComplete listener) {
        // In other regions the entries are not written and no callback is made. A caller cannot
        // tell this apart from a request that is still pending.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                AppdataApi.updateEntries(entries, listener);
            }
        } else {
            AppdataApi.updateEntries(entries, listener);
        }
    }
}
