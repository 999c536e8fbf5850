/*
 * Catalog of error codes, each pairing a number with an English description. The numbers are
 * grouped by range: 109 to 112 and HTTP-style 400 to 404, then 10001 onward for general SDK
 * failures, 20001 for common API errors, 30001 for analytics, 40001 for bank, 50001 for cache and
 * configuration, 60001 for UI, 70001 for login, registration and the FACEBOOK_ constants, 80001
 * for account and market, and 90001 for login throttling. Init fills a static code-to-text table
 * that getLocalizedDescription reads, so that method returns null until Init has run.
 */
package com.ralnevan.android.utils;

import android.content.Context;

import java.util.HashMap;

public enum ErrorMap
{
	SERVER_DOWN(109, "Server Down"),
	UPGRADE_REQUIRED(110, "Upgrade Required"),
	USER_BANNED(111, "User Banned"),
	AGREEMENT_NEEDED(112, "Agreement Needed"),
	BAD_REQUEST(400, "Bad Request"),
	UNAUTHORIZED(401, "Unauthorized"),
	PERMISSION_DENIED(403, "Permission Denied"),
	RECORD_NOT_FOUND(404, "Record Not Found"),
	SERVER_ERROR(10001, "Server Error"),
	NETWORK_UNAVAILABLE(10002, "Network Unavailable"),
	MISSING_DATA(10003, "Missing Data"),
	INVALID_DATA(10004, "Invalid Data"),
	UNKNOWN_ERROR(10005, "Unknown Error"),
	PARSE_ERROR(10006, "Parse Error"),
	NO_AUTH_TOKEN(10007, "No Auth Token"),
	NO_CONSUMER_KEY(10008, "No Consumer Key"),
	RALNEVAN_NOT_INITIALIZED(10009, "Ralnevan Is Not Initialized"),
	SERVER_UNEXPECTED_RESPONSE(10010, "Server returned unexpected response"),
	NO_ACTIVE_CAMPAIGNS(10011, "No active campaigns available"),
	COMMON_APIINVALID_SESSION(20001, "Common API Invalid Session"),
	COMMON_APIMETHOD_MISSING_ARGUMENT(20002, "Common API Method Missing Argument"),
	COMMON_APIMETHOD_INVALID_ARGUMENT(20003, "Common API Method Invalid Argument"),
	COMMON_APIMETHOD_NOT_IMPLEMENTED(20004, "Common API Method Not Implemented"),
	COMMON_APIMETHOD_NOT_SUPPORTED(20005, "Common API Method Not Supported"),
	ANALYTICS_INVALID_RESPONSE(30001, "Analytics Invalid Response"),
	ANALYTICS_SERVER_REJECTED_EVENT(30002, "Analytics Server Rejected Event"),
	ANALYTICS_SERVER_EVENT_SIZE_TOO_LARGE(30003, "Analytics Server Event Size Too Large"),
	ANALYTICS_SERVER_EVENT_PROPERTY_SIZE_TOO_LARGE(30004, "Analytics Server Event Property Size Too Large"),
	ANALYTICS_SERVER_EVENT_CONTAINS_ARRAY(30005, "Analytics Server Event Contains Array"),
	BANK_ERROR_INVALID_STATE_TRANSITION(40001, "Bank Error Invalid State Transition"),
	BANK_ERROR_DEAD_TRANSACTION(40002, "Bank Error Dead Transaction"),
	BANK_ERROR_GET_ITEM_FAIL(40003, "Bank Error Get Item Fail"),
	BANK_ERROR_PURCHASE_FAIL(40004, "Bank Error Purchase Fail"),
	BANK_ERROR_CREDIT_FAIL(40005, "Bank Error Credit Fail"),
	BANK_ERROR_OPEN_TRANSACTION(40006, "Bank Error Transaction Already Open"),
	BANK_ERROR_PROCESS_FAILURE(40007, "Bank Error Process Failure"),
	BANK_ERROR_INVALID_CREDENTIALS(40008, "Bank Error Invalid Credentials"),
	CACHE_DISK_FAILED(50001, "Cache Disk Failed"),
	INVALID_CONFIGURATION(50002, "Invalid Configuration"),
	UI_ACTIVITY_ALREADY_SHOWING(60001, "UI Activity Already Showing"),
	USER_CANCELLED(60002, "User Cancelled"),
	LOGINREG_LOGIN_CANCELLED(70001, "Login Cancelled"),
	LOGINREG_NAME_TAKEN(70002, "Name Taken"),
	LOGINREG_REGISTRATION_CANCELLED(70003, "Registration Cancelled"),
	FACEBOOK_INVALID_SESSION(70004, "Facebook Invalid Session"),
	FACEBOOK_ERROR(70005, "Facebook Error"),
	FACEBOOK_CANCEL(70006, "Facebook Cancel"),
	LOGINREG_ALREADY_IN_FLIGHT(70007, "Login already in progress"),
	LOGGED_IN_WITH_A_DIFFERENT_USER(80001, "Logged in with a different user."),
	GAME_NOT_OPENED_IN_MARKET(80002, "Could not open game in market"),
	TOO_MANY_FAILED_LOGIN_ATTEMPTS(90001, "Too many failed attempts. Please try again later.");
	/**
	 * Descriptions are stored and looked up by code in the shared table, so each code must stay
	 * unique; a repeated code would make Init overwrite the earlier entry.
	 */
	private ErrorMap(int i, String s)
	{
		code = i;
		description = s;
	}

	/**
	 * Each code is mapped to the constant's own description, and the context is not read. Running
	 * Init again puts the same pairs back.
	 */
	public static void Init(Context context)
	{
		ErrorMap aerrormap[] = values();
		int i = aerrormap.length;
		for (int j = 0; j < i; j++)
		{
			ErrorMap errormap = aerrormap[j];
			String s = errormap.description;
			localizedDescriptions.put(Integer.valueOf(errormap.code), s);
		}

	}

	public final int getCode()
	{
		return code;
	}

	/**
	 * The detail goes after a colon, so SERVER_DOWN with "timeout" gives "Server Down:timeout".
	 */
	public final String getCustomDescription(String s)
	{
		return (new StringBuilder(String.valueOf(getDescription()))).append(":").append(s).toString();
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getLocalizedDescription()
	{
		return (String)localizedDescriptions.get(Integer.valueOf(code));
	}

	/**
	 * Numeric code returned by getCode and used as the table key.
	 */
	private int code;
	private String description;
	/**
	 * Shared by all constants and keyed by the boxed Integer code; only Init fills it.
	 */
	private static HashMap localizedDescriptions = new HashMap();

}
