/*
 * Helpers for talking to the API server. createApiClient builds a RequestSender from the stored
 * OAuth credentials, app id, app version and SDK version, then points it at a URL built from the
 * configured API domain. buildMessageHtml makes a small centered HTML page that shows a title and
 * a message in a web view.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.android.network.util.ApiUrlBuilder;

public final class ApiClientFactory
{

	public ApiClientFactory()
	{
	}

	public static RequestSender createApiClient(boolean flag)
		throws SDKException
	{
		String s = ServerConfig.getInstance().getPfApiDomain();
		OAuthCredentials oauthcredentials = UserManager.getInstance().getStorage();
		String s1 = Platform.getInstance().getAppId();
		String s2 = Platform.getInstance().getVersionName();
		Platform.getInstance();
		String s3 = Platform.getSdkVersion();
		RequestSender requestsender;
		try
		{
			// If RequestSender rejects the credential configuration, the error is logged with its
			// cause and rethrown as a plain SDKException, so callers only ever see that one
			// checked type.
			requestsender = new RequestSender(oauthcredentials, s1, s2, s3);
		}
		catch (InvalidCredentialsConfigurationException invalidcredentialsconfigurationexception)
		{
			Logger.error("NetworkUtils", "Credentials are invalid", invalidcredentialsconfigurationexception);
			throw new SDKException("Credentials are invalid");
		}
		// The flag is passed unchanged to ApiUrlBuilder.buildApiUrl along with the domain.
		String s4 = ApiUrlBuilder.buildApiUrl(s, flag);
		Logger.debug("NetworkUtils", (new StringBuilder("API URL:")).append(s4).toString());
		requestsender.setApiUrl(s4);
		return requestsender;
	}

	public static String buildMessageHtml(String s, String s1, boolean flag)
	{
		// With the flag set, a tap on the page body replaces the location with the dismiss_window
		// ngcore command; without it the body tag has no handler. The title text appears both in
		// the title tag and as the heading.
		String s2;
		if (flag)
			s2 = "onClick=\"(function(){location.replace('ngcore:///dismiss_window');})();\"";
		else
			s2 = "";
		return (new StringBuilder("<html lang=\"ja\"><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"><title>")).append(s).append("</title></head>").append("<body ").append(s2).append(">").append("<div align=\"center\">").append("<h3>").append(s).append("</h3>").append("<p>").append(s1).append("</p>").append("</div>").append("<script>").append("window.onload = function(){document.body.style.backgroundColor='#ffffff';}").append("</script>").append("</body>").append("</html>").toString();
	}
}
