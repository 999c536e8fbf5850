package com.ralnevan.android.social.common;

/**
 * A Field class to consolidate keys of fields of Leaderboard.
 *
 */
public enum Leaderboard$Field {
    /**
     * Each constant carries the JSON key string that getKey returns. Renaming a key string changes
     * which field is requested, while the constant name can change freely.
     */
    ID ("id"),
    APP_ID ("appId"),
    TITLE ("title"),
    FORMAT ("scoreFormat"),
    PRECISION ("scorePrecision"),
    ICON_URL ("iconUrl"),
    ALLOW_LOWER_SCORE ("allowLowerScore"),
    REVERSE ("reverse"),
    DEFAULT_SCORE ("defaultScore"),
    ARCHIVED ("archived"),
    PUBLISHED ("published"),
    UPDATED ("updated"),
    USER_ID ("userId"),
    VALUE ("value"),
    DISPLAY_VALUE ("displayValue"),
    RANK ("rank");

    /**
     * This is set once in the constructor and never reassigned.
     */
    private String mKey;

    private Leaderboard$Field(String key) {
        mKey = key;
    }

    /**
     * Returns the key of Leaderboard field.
     *
     * @return  The key of Leaderboard field.
     *
     */
    public final String getKey() {
        return mKey;
    }
}
