/*
 * Event filter that uppercases chosen identifier fields and removes every run of non-word
 * characters and underscores, so "Game-Event_1" becomes "GAMEEVENT1".
 */
package com.ralnevan.android.analytics;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpperCaseSanitizer implements EventFilter {
    final Set normalizedKeys;

    public UpperCaseSanitizer() {
        normalizedKeys = new HashSet();
        normalizedKeys.add("afam");
        normalizedKeys.add("asku");
        normalizedKeys.add("srcty");
        normalizedKeys.add("evcl");
        normalizedKeys.add("evid");
        normalizedKeys.add("pltfmsku");
        normalizedKeys.add("carr");
        normalizedKeys.add("srv");
    }

    public final void sanitize(JSONObject json) throws JSONException {
        for (Iterator iter = normalizedKeys.iterator(); iter.hasNext();) {
            Object s = iter.next();
            if (json.has((String)s)) {
                // getString returns non-string values in their text form, so a numeric field comes
                // back as a string after this filter.
                String old = json.getString((String)s);
                String normalized = old.toUpperCase().replaceAll("[\\W_]+", "");
                json.put((String)s, normalized);
            }
        }
    }
}
