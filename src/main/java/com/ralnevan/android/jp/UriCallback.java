/*
 * Receives a built URI, such as a login or SSO URL.
 */
package com.ralnevan.android.jp;

import android.net.Uri;

interface UriCallback {

	void handleUri(Uri uri);
}
