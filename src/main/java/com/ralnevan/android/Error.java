/*
 * Holds an error as a numeric code and a description, filled directly, from an ErrorMap entry or
 * from a JSON object. toJson writes them back under the same "code" and "description" keys that
 * setFromJson reads.
 */
package com.ralnevan.android;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Error {
    private int code;

    private String description;

    public Error() {

    }

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public Error(ErrorMap error) {
        this.code = error.getCode();
        this.description = error.getDescription();
    }

    public Error(ErrorMap error, Throwable cause) {
        this.code = error.getCode();
        this.description = error.getDescription();
    }

    public static Error createFromJson(JSONObject json) {
        Error res = new Error();
        res.setFromJson(json);
        return res;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromJson(JSONObject json) {
        // optDouble gives NaN for a missing code, and the int cast turns that into 0; a value such
        // as 404.0 becomes 404. A missing description becomes "".
        this.setCode((int) json.optDouble("code"));
        this.setDescription(json.optString("description"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", this.getCode());
            json.put("description", this.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Formats as code and description joined by a colon, for example "404:Not found".
        return Integer.toString(this.getCode()) + ":" + this.getDescription();
    }
}
