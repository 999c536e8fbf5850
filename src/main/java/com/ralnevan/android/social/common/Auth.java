package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.AuthApi;

/**
 * OpenSocial Auth interface.
 *
 */
public final class Auth {

    /**
     * Asks the Ralnevan server to verify the ownership of an Ralnevan access token
     * previously fetched using Auth API of OpenSocial. Even if the user is not
     * logged in to Ralnevan platform, he or she will continue the authorization
     * process after a successful response.
     *
     * @param token     Ralnevan access token. This token must be fetched previously using
     *                  os.auth.getToken().
     * @param listener  Listener expected to receive results. See {@link Auth$OnAuthorizeTokenComplete}.
     *
     */
    public static void authorizeToken(String token, Auth$OnAuthorizeTokenComplete listener) {
        // The token goes to AuthApi only in the Japan or Korea region. Anywhere else the listener
        // gets no call at all.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                AuthApi.authorizeToken(token, listener);
            }
        } else {
            AuthApi.authorizeToken(token, listener);
        }
    }
}
