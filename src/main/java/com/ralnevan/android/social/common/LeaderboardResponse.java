package com.ralnevan.android.social.common;

import org.json.JSONObject;

/**
 * Holds the fields of a leaderboard returned through the Leaderboard API.
 *
 */
public class LeaderboardResponse {

    /**
     * The field defaults stand only when the no-arg constructor is used. Both fromJsonObject and
     * the full constructor overwrite every field.
     */
    private String id = "";

    private String appId = "";

    private String title = "";

    private String scoreFormat = "";

    private int scorePrecision = 0;

    private String iconUrl = "";

    private boolean allowLowerScore = false;

    private boolean reverse = false;

    private boolean archived = false;

    private double defaultScore = 0.0;

    private String published = "";

    private String updated = "";

    /**
     * No-arg constructor for LeaderboardResponse.
     *
     */
    public LeaderboardResponse() {

    }

    /**
     * Preferred constructor for LeaderboardResponse.
     *
     * @param id The ID of the leaderboard.
     * @param appId appId
     * @param title title of a leaderboard
     * @param scoreFormat The score format of the leaderboard.
     * @param scorePrecision The number of decimal places to allow in score inputs.
     * @param iconUrl The URL to an icon image for the leaderboard.
     * @param allowLowerScore Whether or not this leaderboard allows (accepts) scores lower than a user's current top score.
     * @param reverse Whether to reverse the sort order, with the lowest score ending up on top.
     * @param archived Whether this leaderboard is archived and no longer in use.
     * @param defaultScore The value to save as the user's score, if the user owns no previous score record.
     * @param published The timestamp in server time store of when this leaderboard is published.
     * @param updated The timestamp in server time store of when this leaderboard is last updated.
     *
     */
    public LeaderboardResponse(String id,
                               String appId,
                               String title,
                               String scoreFormat,
                               int scorePrecision,
                               String iconUrl,
                               boolean allowLowerScore,
                               boolean reverse,
                               boolean archived,
                               double defaultScore,
                               String published,
                               String updated) {
        // Values are stored exactly as passed, with no null or range checks, so null strings can
        // reach the getters and toString.
        this.id = id;
        this.appId = appId;
        this.title = title;
        this.scoreFormat = scoreFormat;
        this.scorePrecision = scorePrecision;
        this.iconUrl = iconUrl;
        this.allowLowerScore = allowLowerScore;
        this.reverse = reverse;
        this.archived = archived;
        this.defaultScore = defaultScore;
        this.published = published;
        this.updated = updated;
    }

    /**
     * Auto-converting constructor for LeaderboardResponse.
     *
     * @param obj JSONObject
     *
     */
    public LeaderboardResponse(JSONObject obj) {
        // A null obj throws NullPointerException when fromJsonObject reads it.
        this.fromJsonObject(obj);
    }

    /**
     * Populates the fields of LeaderboardResponse from a JSONObject.
     *
     * @param obj JSONObject
     *
     */
    public void fromJsonObject(JSONObject obj) {
        // Every field is overwritten, even when a key is missing. A missing string key becomes ""
        // through optString, a missing int becomes 0, and a missing boolean becomes false.
        this.id = obj.optString("id");
        this.appId = obj.optString("appId");
        this.title = obj.optString("title");
        this.scoreFormat = obj.optString("scoreFormat");
        this.scorePrecision = obj.optInt("scorePrecision");
        this.iconUrl = obj.optString("iconUrl");
        this.allowLowerScore = obj.optBoolean("allowLowerScore");
        this.reverse = obj.optBoolean("reverse");
        this.archived = obj.optBoolean("archived");
        // optDouble with no fallback gives NaN for a missing or non-numeric key, not 0.0. A
        // response without defaultScore therefore yields getDefaultScore() == NaN, and comparisons
        // with NaN are always false.
        this.defaultScore = obj.optDouble("defaultScore");
        this.published = obj.optString("published");
        this.updated = obj.optString("updated");
    }

    /**
     * Returns allowLowerScore.
     *
     * @return allowLowerScore Whether or not this leaderboard allows (accepts) scores lower than a user's current top score.
     *
     */
    public boolean getAllowLowerScore() {
        return allowLowerScore;
    }

    /**
     * Returns appId.
     *
     * @return appId of a leaderboard
     *
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Returns archived.
     *
     * @return archived Whether or not this leaderboard is archived and no longer in use.
     *
     */
    public boolean getArchived() {
        return archived;
    }

    /**
     * Returns defaultScore.
     *
     * @return defaultScore The value to save as the user's score, if the user owns no previous score record.
     *
     */
    public double getDefaultScore() {
        return defaultScore;
    }

    /**
     * Returns iconUrl.
     *
     * @return iconUrl The URL to an icon image for the leaderboard.
     *
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns id.
     *
     * @return id The ID of the leaderboard.
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Returns published.
     *
     * @return published The timestamp in server time store of when this leaderboard is published.
     *
     */
    public String getPublished() {
        return published;
    }

    /**
     * Returns reverse.
     *
     * @return reverse Whether to reverse the sort order, with the lowest score ending up on top.
     *
     */
    public boolean getReverse() {
        return reverse;
    }

    /**
     * Returns scoreFormat.
     *
     * @return scoreFormat The score format of the leaderboard.
     *
     */
    public String getScoreFormat() {
        return scoreFormat;
    }

    /**
     * Returns scorePrecision.
     *
     * @return scorePrecision The number of decimal places to allow in score inputs.
     *
     */
    public int getScorePrecision() {
        return scorePrecision;
    }

    /**
     * Returns title.
     *
     * @return title title of leaderboard
     *
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns updated.
     *
     * @return updated The timestamp in server time store of when this leaderboard is last updated.
     *
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * Sets allowLowerScore.
     *
     * @param allowLowerScore Whether or not this leaderboard allows (accepts) scores lower than a user's current top score.
     *
     */
    public void setAllowLowerScore(boolean allowLowerScore) {
        this.allowLowerScore = allowLowerScore;
    }

    /**
     * Sets appId.
     *
     * @param appId appId of a leaderboard
     *
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Sets archived.
     *
     * @param archived Whether or not this leaderboard is archived and no longer in use.
     *
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Sets defaultScore.
     *
     * @param defaultScore The value to save as the user's score, if the user owns no previous score record.
     *
     */
    public void setDefaultScore(double defaultScore) {
        this.defaultScore = defaultScore;
    }

    /**
     * Sets iconUrl.
     *
     * @param iconUrl The URL to an icon image for the leaderboard.
     *
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Sets id.
     *
     * @param id The ID of the leaderboard.
     *
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets published.
     *
     * @param published The timestamp in server time store of when this leaderboard is published.
     *
     */
    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * Sets reverse.
     *
     * @param reverse Whether to reverse the sort order, with the lowest score ending up on top.
     *
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Sets scoreFormat.
     *
     * @param scoreFormat The score format of the leaderboard.
     *
     */
    public void setScoreFormat(String scoreFormat) {
        this.scoreFormat = scoreFormat;
    }

    /**
     * Sets scorePrecision.
     *
     * @param scorePrecision The number of decimal places to allow in score inputs.
     *
     */
    public void setScorePrecision(int scorePrecision) {
        this.scorePrecision = scorePrecision;
    }

    /**
     * Sets title.
     *
     * @param title title of a leaderboard
     *
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets updated.
     *
     * @param updated The timestamp in server time store of when this leaderboard is last updated.
     *
     */
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order. Null strings print as "null".
        return
                "LeaderboardResponse " +
                        "id[" + id + "] " +
                        "appId[" + appId + "] " +
                        "title[" + title + "] " +
                        "scoreFormat[" + scoreFormat + "] " +
                        "scorePrecision[" + scorePrecision + "] " +
                        "iconUrl[" + iconUrl + "] " +
                        "allowLowerScore[" + allowLowerScore + "] " +
                        "reverse[" + reverse + "] " +
                        "archived[" + archived + "] " +
                        "defaultScore[" + defaultScore + "] " +
                        "published[" + published + "] " +
                        "updated[" + updated + "]";
    }
}
