/*
 * Receives a remember-me token, or null when none was found.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.utils.apptoappsso.Token;

interface TokenCallback {

    void onTokenLoaded(Token token);
}
