/*
 * Signs requests with OAuth 1.0 HMAC-SHA1. Three entry points fill a key-sorted parameter map and
 * compute a signature over the method, the URL and the joined parameters. getAuthorizationHeader
 * builds and caches an OAuth header that includes a body hash, signRequest adds the protocol
 * fields and signature as query parameters of an HttpRequest, and signParameters fills the map for
 * getParameterString to read. The map, the cached header and the credentials are instance state,
 * so every call on one signer shares them.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.network.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class OAuthSigner
{

	public OAuthSigner()
	{
		reset();
	}

	public OAuthSigner(OAuthCredentials oauthcredentials)
	{
		reset();
		setCredentials(oauthcredentials);
	}

	private void collectParameters(String s, String s1, TreeMap treemap, String s2)
	{
		// Replaces any credentials given to the constructor or to setCredentials with those stored
		// by UserManager.
		credentials = UserManager.getInstance().getStorage();
		try
		{
			for (Iterator iterator = treemap.keySet().iterator(); iterator.hasNext();)
			{
				String s3 = (String)iterator.next();
				String s6 = (String)treemap.get(s3);
				parameters.put(percentEncode(s3), percentEncode(s6));
			}

			parameters.put("oauth_consumer_key", percentEncode(credentials.getConsumerKey()));
			parameters.put("oauth_nonce", percentEncode(generateNonce()));
			parameters.put("oauth_signature_method", percentEncode("HMAC-SHA1"));
			parameters.put("oauth_timestamp", percentEncode(getTimestamp()));
			parameters.put("oauth_token", percentEncode(credentials.getAccessToken()));
			parameters.put("oauth_version", percentEncode("1.0"));
			// The body hash is the Base64 SHA-1 of the request body text and joins the signed
			// parameters. A body that could not be read arrives here as the empty string.
			String s4 = HashUtil.sha1Base64(s2);
			parameters.put("oauth_body_hash", percentEncode(s4));
			// Signing happens after all other fields are in the map, so oauth_signature itself is
			// never part of the signature base.
			String s5 = hmacSign(buildSignatureBase(s, s1, parameters));
			parameters.put("oauth_signature", percentEncode(s5));
		}
		catch (UnsupportedEncodingException unsupportedencodingexception)
		{
			unsupportedencodingexception.printStackTrace();
		}
	}

	private static String generateNonce()
	{
		// Six characters from the 62-character alphabet, drawn with a shared SecureRandom.
		byte byte0 = 6;
		String s = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer stringbuffer = new StringBuffer(byte0);
		for (int i = 0; i < byte0; i++)
			stringbuffer.append(s.charAt(NONCE_RANDOM.nextInt(s.length())));

		return new String(stringbuffer);
	}

	private String getTimestamp()
	{
		String s;
		// A preset timestamp wins; otherwise the current time in whole seconds is used, so
		// 1,700,500 ms gives "1700".
		if (timestamp != null)
			s = timestamp;
		else
			s = Long.toString(TimeUnit.SECONDS.convert((new Date()).getTime(), TimeUnit.MILLISECONDS));
		return s;
	}

	private String hmacSign(String s)
	{
		// The key joins the raw consumer secret and token secret with "&", so "cs" and an empty
		// token secret give "cs&".
		return HashUtil.hmacSha1Base64((new StringBuilder(String.valueOf(credentials.getConsumerSecret()))).append("&").append(credentials.getTokenSecret()).toString(), s);
	}

	private void reset()
	{
		authorizationHeader = null;
		parameters = new TreeMap();
	}

	public final String getAuthorizationHeader(String s, String s1, ArrayList arraylist, HttpEntity httpentity)
	{
		// The header is built once and reused: later calls return it unchanged, whatever their
		// arguments, until signRequest or a new signer resets it.
		if (authorizationHeader == null)
		{
			reset();
			TreeMap treemap = new TreeMap();
			// Pairs go into a sorted map, so a repeated key keeps only its last value.
			for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
			{
				Pair pair = (Pair)iterator.next();
				treemap.put(pair.first, pair.second);
			}
			String s5 = "";
			try
			{
				s5 = EntityUtils.toString(httpentity);
			}
			catch (ParseException parseexception)
			{
				Logger.error("OAuth", (new StringBuilder("could not stringfy request body:")).append(httpentity).toString(), parseexception);
			}
			catch (IOException ioexception)
			{
				Logger.error("OAuth", (new StringBuilder("could not stringfy request body:")).append(httpentity).toString(), ioexception);
			}
			collectParameters(s, s1, treemap, s5);
			authorizationHeader = "OAuth ";
			int i = 0;
			for (Iterator iterator1 = parameters.entrySet().iterator(); iterator1.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator1.next();
				String s3 = (String)entry.getKey();
				String s6 = (String)entry.getValue();
				// Only protocol parameters go into the header
				if (!s3.startsWith("oauth_") && !s3.startsWith("xoauth_"))
					continue;
				// A comma separates each entry after the first, giving OAuth
				// oauth_a="x",oauth_b="y".
				if (i != 0)
					authorizationHeader = authorizationHeader + ",";
				try
				{
					// Values were already percent-encoded by collectParameters. In the US region
					// they are encoded again, so a stored "a%20b" becomes "a%2520b".
					authorizationHeader = (new StringBuilder()).append(authorizationHeader).append(s3).append("=\"").append(Platform.isUsRegion() ? percentEncode(s6) : s6).append("\"").toString();
					i++;
				}
				catch (UnsupportedEncodingException unsupportedencodingexception)
				{
					Logger.error("OAuth", (new StringBuilder("could not encode header string:")).append(s6).toString(), unsupportedencodingexception);
				}
			}

		}
		return authorizationHeader;
	}

	public final OAuthCredentials getCredentials()
	{
		return credentials;
	}

	public final String getParameterString()
	{
		Iterator iterator = parameters.keySet().iterator();
		int i = 0;
		String s = "";
		while (iterator.hasNext())
		{
			String s1 = i != 0 ? s + "&" : s;
			String s2 = (String)iterator.next();
			s = s1 + s2 + "=" + (String)parameters.get(s2);
			i++;
		}
		return s;
	}

	public final void setCredentials(OAuthCredentials oauthcredentials)
	{
		credentials = new OAuthCredentials(oauthcredentials);
	}

	/**
	 * Credentials must have been set through the constructor or setCredentials first. The reset
	 * also clears any cached header.
	 */
	public final void signRequest(String s, HttpRequest httprequest)
	{
		try
		{
			reset();
			httprequest.addQueryParam("oauth_consumer_key", credentials.getConsumerKey());
			httprequest.addQueryParam("oauth_nonce", generateNonce());
			httprequest.addQueryParam("oauth_signature_method", "HMAC-SHA1");
			httprequest.addQueryParam("oauth_timestamp", getTimestamp());
			String s1 = credentials.getAccessToken();
			// oauth_token is added only for a non-empty access token, unlike the other two signing
			// paths, which always include it.
			if (s1 != null && s1.length() > 0)
				httprequest.addQueryParam("oauth_token", credentials.getAccessToken());
			httprequest.addQueryParam("oauth_version", "1.0");
			for (Iterator iterator = httprequest.getQueryParams().iterator(); iterator.hasNext();)
			{
				Pair pair = (Pair)iterator.next();
				// Keys are used as given while values are percent-encoded, and a repeated key
				// keeps its last value.
				parameters.put(pair.first, percentEncode((String)pair.second));
			}

			httprequest.addQueryParam("oauth_signature", hmacSign(buildSignatureBase(httprequest.getMethod(), s, parameters)));
		}
		catch (UnsupportedEncodingException unsupportedencodingexception)
		{
			unsupportedencodingexception.printStackTrace();
		}
	}

	/**
	 * Unlike the other entry points, this does not reset first, so entries from earlier calls stay
	 * in the map and are signed too.
	 */
	public final void signParameters(String s, String s1, TreeMap treemap)
	{
		try
		{
			for (Iterator iterator = treemap.keySet().iterator(); iterator.hasNext();)
			{
				String s2 = (String)iterator.next();
				String s5 = (String)treemap.get(s2);
				parameters.put(percentEncode(s2), percentEncode(s5));
			}

			parameters.put("oauth_consumer_key", percentEncode(credentials.getConsumerKey()));
			parameters.put("oauth_nonce", percentEncode(generateNonce()));
			parameters.put("oauth_signature_method", percentEncode("HMAC-SHA1"));
			parameters.put("oauth_timestamp", percentEncode(getTimestamp()));
			parameters.put("oauth_token", percentEncode(credentials.getAccessToken()));
			parameters.put("oauth_version", percentEncode("1.0"));
			String s3 = hmacSign(buildSignatureBase(s, s1, parameters));
			parameters.put("oauth_signature", percentEncode(s3));
		}
		catch (UnsupportedEncodingException unsupportedencodingexception)
		{
			unsupportedencodingexception.printStackTrace();
		}
	}

	/**
	 * Joins the sorted pairs with "&" and "=", then percent-encodes the method, the URL and that
	 * string and joins the three with "&". GET, "/a" and {a=1, b=2} give "GET&%2Fa&a%3D1%26b%3D2".
	 */
	private static String buildSignatureBase(String s, String s1, TreeMap treemap)
	{
		Iterator iterator = treemap.keySet().iterator();
		int i = 0;
		String s2 = "";
		while (iterator.hasNext())
		{
			String s4 = i != 0 ? s2 + "&" : s2;
			String s5 = (String)iterator.next();
			s2 = s4 + s5 + "=" + (String)treemap.get(s5);
			i++;
		}

		String s3 = "";
		try
		{
			s3 = percentEncode(s) + "&";
			s3 = s3 + percentEncode(s1) + "&";
			s3 = s3 + percentEncode(s2);
		}
		catch (UnsupportedEncodingException unsupportedencodingexception)
		{
			unsupportedencodingexception.printStackTrace();
		}
		return s3;
	}

	/**
	 * Null passes through as null. A space is written as "%20", so "a b" becomes "a%20b".
	 */
	private static String percentEncode(String s)
		throws UnsupportedEncodingException
	{
		String s1;
		if (s == null)
			s1 = null;
		else
			s1 = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		return s1;
	}

	private static final SecureRandom NONCE_RANDOM = new SecureRandom();
	private OAuthCredentials credentials;
	private String authorizationHeader;
	private TreeMap parameters;
	/**
	 * Read only by getTimestamp; when it is null, the clock is used.
	 */
	private String timestamp;
}
