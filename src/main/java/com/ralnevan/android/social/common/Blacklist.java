package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.BlacklistApi;
import com.ralnevan.android.social.PagingOption;

/**
 * OpenSocial Blacklist interface.
 *
 */
public final class Blacklist {

    /**
     * Checks which ids are blacklisted by the current user.
     *
     * Given a list of IDs, this method returns the subset that have
     * been blacklisted.
     *
     * @param userId         The userId of the user choosing to blacklist.
     * @param blacklistedId  ID of a blacklisted user.
     * @param pagingOption   Option for paging.
     * @param listener       Listener expected to receive results. See {@link Blacklist$OnCheckBlacklistComplete}.
     *
     */
    public static void checkBlacklist(String userId, String blacklistedId,
                                      PagingOption pagingOption, Blacklist$OnCheckBlacklistComplete listener) {
        // All three arguments go through unchanged to BlacklistApi, and only in Japan or Korea. In
        // other regions the listener is never called.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                BlacklistApi.checkBlacklist(userId, blacklistedId, pagingOption, listener);
            }
        } else {
            BlacklistApi.checkBlacklist(userId, blacklistedId, pagingOption, listener);
        }
    }
}
