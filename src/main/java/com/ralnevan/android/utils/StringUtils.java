/*
 * One static message set serves the whole process. localize asks it and falls back to the key, so
 * an unset message set or a missing entry shows the Japanese text. Subclasses supply text by
 * overriding getString or translate.
 */
package com.ralnevan.android.utils;

/**
 * Localises the SDK's messages. The Japanese text is the key; the messages set for the region
 * (PurchaseMessages, KoreanMessages) look it up. A key with no message comes back as itself.
 */
public class StringUtils {

    /**
     * Null until setMessages runs. Setting it back to null makes every lookup return its key
     * again.
     */
    private static StringUtils messages = null;

    public static void setMessages(StringUtils stringUtils) {
        messages = stringUtils;
    }

    public static String localize(String key) {
        String text = messages != null ? messages.getString(key) : null;
        return text != null ? text : key;
    }

    /**
     * Alias for localize.
     */
    public static String getText(String key) {
        return localize(key);
    }

    /**
     * Returns the message for the key, or null. Subclasses override this or translate.
     */
    protected String getString(String key) {
        return translate(key);
    }

    protected String translate(String key) {
        return null;
    }
}
