package com.ralnevan.android.social.common;

import org.json.JSONObject;

/**
 * This class consolidates top scores of leaderboard in which app users participate.
 *
 */
public class LeaderboardTopScore {

    private String displayValue = "";

    private String userId = "";

    private int rank = 0;

    /**
     * A rank of 0 is the default both here and when the rank key is missing from JSON, so it
     * cannot be told apart from an absent value.
     */
    private double value = 0;

    /**
     * No-arg constructor for LeaderboardTopScore.
     *
     */
    public LeaderboardTopScore() {

    }

    /**
     * Preferred constructor for LeaderboardTopScore.
     *
     * @param displayValue The new score value as displayed to the user. Depending on the score's format and precision, this value may differ from the unformatted value parameter.
     * @param userId The user whose score was updated.
     * @param rank The rank of the score.
     * @param value The new score value.
     *
     */
    public LeaderboardTopScore(String displayValue,
                               String userId,
                               int rank,
                               double value) {
        // Arguments are stored without checks, so a null displayValue or userId is kept as null.
        this.displayValue = displayValue;
        this.userId = userId;
        this.rank = rank;
        this.value = value;
    }

    /**
     * Auto-converting constructor for LeaderboardTopScore.
     *
     * @param obj JSONObject
     *
     */
    public LeaderboardTopScore(JSONObject obj) {
        // A null obj throws NullPointerException inside fromJsonObject.
        this.fromJsonObject(obj);
    }

    /**
     * Populates the fields of LeaderboardTopScore from a JSONObject.
     *
     * @param obj JSONObject
     *
     */
    public void fromJsonObject(JSONObject obj) {
        // A missing displayValue or userId becomes "" through optString.
        this.displayValue = obj.optString("displayValue");
        this.userId = obj.optString("userId");
        // Explicit fallbacks of 0 are used here, unlike LeaderboardResponse, where a missing
        // defaultScore becomes NaN. A missing or non-numeric value reads as 0.0, not NaN.
        this.rank = obj.optInt("rank", 0);
        this.value = obj.optDouble("value", 0);
    }

    /**
     * Returns displayValue.
     *
     * @return displayValue The new score value as displayed to the user. Depending on the score's format and precision, this value may differ from the unformatted value parameter.
     *
     */
    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Returns rank.
     *
     * @return rank The rank of the score.
     *
     */
    public int getRank() {
        return rank;
    }

    /**
     * Returns userId.
     *
     * @return userId The user whose score was updated.
     *
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns value.
     *
     * @return value The new score value.
     *
     */
    public double getValue() {
        return value;
    }

    /**
     * Sets displayValue.
     *
     * @param displayValue The new score value as displayed to the user. Depending on the score's format and precision, this value may differ from the unformatted value parameter.
     *
     */
    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Sets rank.
     *
     * @param rank The rank of the score.
     *
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Sets userId.
     *
     * @param userId The user whose score was updated.
     *
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets value.
     *
     * @param value The new score value.
     *
     */
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Used for logging. The number fields print as Java's default text, so a value of 5
        // appears as 5.0.
        return
                "LeaderboardTopScore " +
                        "displayValue[" + displayValue + "] " +
                        "userId[" + userId + "] " +
                        "rank[" + rank + "] " +
                        "value[" + value + "]";
    }
}
