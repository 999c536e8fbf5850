/*
 * Event filter that deletes every character other than ASCII letters and digits from chosen string
 * fields; only evid is chosen.
 */
package com.ralnevan.android.analytics;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlphanumericSanitizer implements EventFilter {
    final Set sanitizedKeys;

    public AlphanumericSanitizer() {
        sanitizedKeys = new HashSet();
        sanitizedKeys.add("evid");
    }

    public final void sanitize(JSONObject json) throws JSONException {
        for (Iterator iter = sanitizedKeys.iterator(); iter.hasNext();) {
            Object s = iter.next();
            if (json.has((String)s)) {
                String old = json.getString((String)s);
                json.put((String)s, makeSafe(old));
            }
        }
    }

    private String makeSafe(String s) {
        // Example: "lvl_up 2" becomes "lvlup2". Keys the event lacks are skipped above, so no key
        // is ever added.
        return s == null ? null : s.replaceAll("[^a-zA-Z0-9]", "");
    }
}
