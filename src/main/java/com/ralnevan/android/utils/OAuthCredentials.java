/*
 * Mutable holder for the four OAuth 1.0 strings: consumer key, consumer secret, access token and
 * token secret. New instances start with all four empty. The copy constructor takes the other
 * instance's current values, so later setter calls on either object leave the other unchanged.
 */
package com.ralnevan.android.utils;

public final class OAuthCredentials
{

	public OAuthCredentials()
	{
		consumerKey = "";
		consumerSecret = "";
		accessToken = "";
		tokenSecret = "";
	}

	public OAuthCredentials(OAuthCredentials oauthcredentials)
	{
		consumerKey = oauthcredentials.consumerKey;
		consumerSecret = oauthcredentials.consumerSecret;
		accessToken = oauthcredentials.accessToken;
		tokenSecret = oauthcredentials.tokenSecret;
	}

	public final String getAccessToken()
	{
		return accessToken;
	}

	public final String getConsumerKey()
	{
		return consumerKey;
	}

	public final String getConsumerSecret()
	{
		return consumerSecret;
	}

	public final String getTokenSecret()
	{
		return tokenSecret;
	}

	public final String getTokenSecretCopy()
	{
		return tokenSecret;
	}

	public final void setAccessToken(String s)
	{
		accessToken = s;
	}

	public final void setConsumerKey(String s)
	{
		consumerKey = s;
	}

	public final void setConsumerSecret(String s)
	{
		consumerSecret = s;
	}

	public final void setTokenSecret(String s)
	{
		tokenSecret = s;
	}

	private String accessToken;
	private String consumerKey;
	private String consumerSecret;
	private String tokenSecret;
}
