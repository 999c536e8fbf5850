package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.ProfanityApi;

/**
 * Profanity check API. Calls are passed on to the implementation of the current region.
 *
 */
public final class Profanity {

    /**
     * Checks a string to see if it contains any profanity.
     *
     * @param   text      The string to check.
     * @param   listener  Listener expected to receive results. See {@link Profanity$OnCheckProfanityComplete}.
     *
     */
    public static void checkProfanity(String text, Profanity$OnCheckProfanityComplete listener) {
        // The text is checked only in the Japan or Korea region. Elsewhere onSuccess and onError
        // are both never called, so the caller gets no verdict at all.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                ProfanityApi.checkProfanity(text, listener);
            }
        } else {
            ProfanityApi.checkProfanity(text, listener);
        }
    }
}
