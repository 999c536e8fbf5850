/*
 * Maps the authorizeToken reply onto the callback. Request failures are forwarded unchanged and
 * connection failures are wrapped as NETWORK_UNAVAILABLE. Success needs a "verifier" string in the
 * response.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.social.common.Auth$OnAuthorizeTokenComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizeTokenHandler extends JsonResponseHandler {
	protected Auth$OnAuthorizeTokenComplete callback;

	AuthorizeTokenHandler(Auth$OnAuthorizeTokenComplete callback) {
		super(callback);
		this.callback = callback;
	}

	@Override
	public final void onRequestFailure(Error error, JSONObject response) {
		Logger.error("JPAuth", "authorizeToken request failure" + error.getCode() + " - " + error.getDescription());
		this.callback.onError(error);
	}

	@Override
	public final void onConnectionFailure(Throwable cause, String content) {
		Logger.error("JPAuth", "authorizeToken request failure due to not connecting to the server: " + cause.getMessage());
		this.callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, cause));
	}

	@Override
	public final void onResponse(JSONObject response) {
		Logger.info("JPAuth", "authorizeToken response from server:" + response);

		try {
			// getString throws JSONException when the key is absent, so a reply without "verifier"
			// becomes a 401 "missing verifier" error rather than a success with null.
			String verifier = response.getString("verifier");
			this.callback.onSuccess(verifier);
		} catch (JSONException e) {
			this.callback.onError(new Error(401, "missing verifier"));
		}

	}
}
