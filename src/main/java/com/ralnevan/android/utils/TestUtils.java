/*
 * Logs a user in by name and password through LoginController; any SDKException is logged under
 * the TestUtils tag instead of being thrown.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.lang.SDKException;

public class TestUtils
{

	public TestUtils()
	{
	}

	public static void loginWithUsernameAndPassword(String s, String s1)
	{
		try
		{
			LoginController.getInstance().authenticate(s, s1);
		}
		catch (SDKException sdkexception)
		{
			Logger.error(TAG, "Ralnevan system is not ready.", sdkexception);
		}
	}

	private static String TAG = "TestUtils";

}
