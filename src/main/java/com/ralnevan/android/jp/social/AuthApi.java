/*
 * Sends a token to accesstoken.authorizeToken and passes the reply to AuthorizeTokenHandler. This
 * is the only call in these files that takes the client flag from ServerConfig rather than fixing
 * it at false.
 */
package com.ralnevan.android.jp.social;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.social.common.Auth$OnAuthorizeTokenComplete;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthApi {
	public static void authorizeToken(String token, Auth$OnAuthorizeTokenComplete callback) {
		try {
			// A null token is sent as an empty string rather than being left out.
			String requestToken = "";
			if(token != null) {
				requestToken = token;
			}

			// Production environment, except the KR sandbox
			boolean production = ServerConfig.getInstance().getEnv() == ServerConfig.ServerEnv.Prod && (ServerConfig.getInstance().getUsage() != ServerConfig.ServerUsage.Sandbox || ServerConfig.getInstance().getRegion() != Ralnevan.Region.KR);
			RequestSender sender = ApiClientFactory.createApiClient(production);
			JSONObject params = new JSONObject();
			params.put("token", requestToken);
			sender.send("accesstoken.authorizeToken", params, new AuthorizeTokenHandler(callback));
		} catch (JSONException e) {
			callback.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}

	}
}
