/*
 * Holds a paging window (start index, page size, total) that can be read from two JSON shapes and
 * written back in one. setFromJson and toJsonObject use the keys start, count and total, while
 * setFromResponseJson reads startIndex, itemsPerPage and totalResults.
 */
package com.ralnevan.android.social;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingResult {
    public int start;
    public int count;
    public int total;

    public PagingResult() {
        this.start = 0;
        this.count = 0;
        this.total = 0;
    }

    public static PagingResult createFromJson(JSONObject object) {
        PagingResult page = new PagingResult();
        page.setFromJson(object);
        return page;
    }

    public final void setFromJson(JSONObject object) {
        // optInt yields 0 for a missing or non-numeric key, so every field is overwritten even
        // when the object lacks it.
        this.start = object.optInt("start");
        this.count = object.optInt("count");
        this.total = object.optInt("total");
    }

    public final JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("start", this.start);
            object.put("count", this.count);
            object.put("total", this.total);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public final void setFromResponseJson(JSONObject object)
            throws JSONException {
        // An absent key leaves the current value in place; a present but non-numeric value makes
        // getInt throw JSONException.
        if (object.has("startIndex")) {
            this.start = object.getInt("startIndex");
        }
        if (object.has("itemsPerPage")) {
            this.count = object.getInt("itemsPerPage");
        }
        if (object.has("totalResults")) {
            this.total = object.getInt("totalResults");
        }
    }
}
