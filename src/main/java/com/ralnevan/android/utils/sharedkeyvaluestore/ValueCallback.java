/*
 * Receives a remote lookup's outcome, where null means no package supplied a valid value.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

public interface ValueCallback
{

	public abstract void deliver(Value value);
}
