/*
 * Static switchboard over android.util.Log. Each level has its own flag, which is checked before
 * the message is passed on, and the short aliases go through the same checks. Verbose and debug
 * start off while info, warn and error start on, and only debug and verbose can be changed,
 * through their setters. The flags are plain static fields shared by the whole process.
 */
package com.ralnevan.android.utils;

import android.util.Log;

public final class Logger
{

	public Logger()
	{
	}

	public static void debug(String s, String s1)
	{
		if (debugEnabled)
			Log.d(s, s1);
	}

	public static void debug(String s, String s1, Throwable throwable)
	{
		if (debugEnabled)
			Log.d(s, s1, throwable);
	}

	public static void error(String s, String s1)
	{
		if (errorEnabled)
			Log.e(s, s1);
	}

	public static void error(String s, String s1, Throwable throwable)
	{
		if (errorEnabled)
			Log.e(s, s1, throwable);
	}

	public static void info(String s, String s1)
	{
		if (infoEnabled)
			Log.i(s, s1);
	}

	public static void info(String s, String s1, Throwable throwable)
	{
		if (infoEnabled)
			Log.i(s, s1, throwable);
	}

	/**
	 * Takes effect from the next call to debug or d; messages dropped earlier are not replayed.
	 */
	public static void setDebugEnabled(boolean flag)
	{
		debugEnabled = flag;
	}

	public static void setVerboseEnabled(boolean flag)
	{
		verboseEnabled = flag;
	}

	public static void verbose(String s, String s1)
	{
		if (verboseEnabled)
			Log.v(s, s1);
	}

	public static void verbose(String s, String s1, Throwable throwable)
	{
		if (verboseEnabled)
			Log.v(s, s1, throwable);
	}

	public static void warn(String s, String s1)
	{
		if (warnEnabled)
			Log.w(s, s1);
	}

	public static void warn(String s, String s1, Throwable throwable)
	{
		if (warnEnabled)
			Log.w(s, s1, throwable);
	}

	// Short names some callers use for the methods above.

	public static void d(String s, String s1)
	{
		debug(s, s1);
	}

	public static void d(String s, String s1, Throwable throwable)
	{
		debug(s, s1, throwable);
	}

	public static void e(String s, String s1)
	{
		error(s, s1);
	}

	public static void e(String s, String s1, Throwable throwable)
	{
		error(s, s1, throwable);
	}

	public static void i(String s, String s1)
	{
		info(s, s1);
	}

	public static void v(String s, String s1)
	{
		verbose(s, s1);
	}

	public static void warning(String s, String s1)
	{
		warn(s, s1);
	}

	public static void warning(String s, String s1, Throwable throwable)
	{
		warn(s, s1, throwable);
	}

	/**
	 * log writes at info level and exception writes at error level, so each obeys that level's
	 * flag.
	 */
	public static void log(String s, String s1)
	{
		info(s, s1);
	}

	public static void exception(String s, String s1, Throwable throwable)
	{
		error(s, s1, throwable);
	}

	/**
	 * Level flags; a message at a disabled level is dropped silently.
	 */
	private static boolean verboseEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean infoEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;

}
