/*
 * Hashing and signing helpers built on the JDK digest and MAC classes and Android Base64. They
 * produce SHA-1 and HMAC-SHA1 results in Base64 or hex, and HS256 JSON Web Tokens signed with
 * HMAC-SHA256. Strings are turned into bytes with the platform default charset. Failures are
 * printed rather than thrown, leaving an empty or null result.
 */
package com.ralnevan.android.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class HashUtil
{

	public HashUtil()
	{
	}

	/**
	 * The first argument is the key and the second is the message. Base64 flag 2 is NO_WRAP, so
	 * the result is a single line; on any failure the empty string is returned.
	 */
	public static String hmacSha1Base64(String s, String s1)
	{
		String s2 = "";
		try
		{
			SecretKeySpec secretkeyspec = new SecretKeySpec(s.getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretkeyspec);
			byte abyte0[] = Base64.encode(mac.doFinal(s1.getBytes()), 2);
			s2 = (new String(abyte0)).trim();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return s2;
	}

	public static String sha1Base64(String s)
	{
		String s1 = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			messagedigest.reset();
			messagedigest.update(s.getBytes());
			byte abyte0[] = Base64.encode(messagedigest.digest(), 2);
			s1 = (new String(abyte0)).trim();
		}
		catch (NoSuchAlgorithmException nosuchalgorithmexception)
		{
			nosuchalgorithmexception.printStackTrace();
		}
		return s1;
	}

	public static String hash(String s)
	{
		return sha1Hex(s);
	}

	public static String sha1Hex(String s)
	{
		String s1 = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			messagedigest.reset();
			messagedigest.update(s.getBytes());
			byte abyte0[] = messagedigest.digest();
			// Zero-padding to 40 hex digits keeps leading zero bytes that BigInteger would drop,
			// so a digest starting with byte 0x05 still begins with "05".
			s1 = String.format("%040x", new Object[] {
				new BigInteger(1, abyte0)
			});
			Logger.verbose("Crypt", (new StringBuilder("sha-1 format  :")).append(s1).toString());
			Logger.verbose("Crypt", (new StringBuilder("sha-1 conv hex:")).append(toHex(abyte0)).toString());
		}
		catch (NoSuchAlgorithmException nosuchalgorithmexception)
		{
			nosuchalgorithmexception.printStackTrace();
		}
		return s1;
	}

	public static String signJwt(JSONObject jsonobject, String s, String s1)
	{
		if (s == null)
			throw new IllegalArgumentException("secrect must be specified");
		if (!"HS256".equals(s1))
			throw new IllegalArgumentException("Unknown algorithm");
		JSONObject jsonobject1 = new JSONObject();
		try
		{
			jsonobject1.put("alg", s1);
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		String s2 = jsonobject1.toString();
		String s3 = jsonobject.toString();
		// Flag 11 combines URL_SAFE, NO_WRAP and NO_PADDING, which gives the unpadded base64url
		// segments of a JWT. The header holds only the alg field, and the signature covers the
		// text header.payload.
		String s4 = (new StringBuilder(String.valueOf(Base64.encodeToString(s2.getBytes(), 11)))).append(".").append(Base64.encodeToString(s3.getBytes(), 11)).toString();
		return (new StringBuilder(String.valueOf(s4))).append(".").append(Base64.encodeToString(hmacSha256(s, s4), 11)).toString();
	}

	private static byte[] hmacSha256(String s, String s1)
	{
		byte abyte0[];
		try
		{
			SecretKeySpec secretkeyspec = new SecretKeySpec(s.getBytes(), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretkeyspec);
			abyte0 = mac.doFinal(s1.getBytes());
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// An empty MAC makes signJwt end with an empty signature segment after the final dot.
			abyte0 = new byte[0];
		}
		return abyte0;
	}

	private static String toHex(byte abyte0[])
	{
		StringBuffer stringbuffer = new StringBuffer();
		int i = abyte0.length;
		for (int j = 0; j < i; j++)
		{
			// Masking with 0xf after the shift undoes sign extension, so byte -1 (0xff) yields "f"
			// and "f" rather than a negative digit.
			stringbuffer.append(Integer.toHexString(abyte0[j] >> 4 & 0xf));
			stringbuffer.append(Integer.toHexString(abyte0[j] & 0xf));
		}
		return stringbuffer.toString();
	}
}
