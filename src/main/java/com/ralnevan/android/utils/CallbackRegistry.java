/*
 * Process-wide store of callbacks keyed by numbered strings. push stores an object and returns its
 * number, and callers later fetch or pop it by that number in decimal form. createInstance must
 * run before getInstance, which otherwise logs a warning and returns null.
 */
package com.ralnevan.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry
{

	private CallbackRegistry()
	{
		counter = 0;
		callbacks = Collections.synchronizedMap(new HashMap());
	}

	public static CallbackRegistry createInstance()
	{
		// Calling this again replaces the instance, which drops the stored callbacks and restarts
		// numbering at 1.
		instance = new CallbackRegistry();
		return instance;
	}

	public static CallbackRegistry getInstance()
	{
		if (instance == null)
			Logger.warn("CallbackRegistry", "CallbackRegistry's instance is not created yet.", new IllegalStateException());
		return instance;
	}

	public static boolean isCreatedInstance()
	{
		boolean flag;
		if (instance != null)
			flag = true;
		else
			flag = false;
		return flag;
	}

	public synchronized Object get(String s)
	{
		return callbacks.get(s);
	}

	public synchronized Object pop(String s)
	{
		return callbacks.remove(s);
	}

	public synchronized int push(Object obj)
	{
		// Ids start at 1 and rise by one per push, so the first two pushes return 1 and 2.
		counter = 1 + counter;
		callbacks.put(Integer.toString(counter), obj);
		return counter;
	}

	private static CallbackRegistry instance = null;
	private int counter;
	private Map callbacks;

}
