/*
 * A local store that the manager selects per key or value type through canHandle.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

public interface ValueStore
{

	public abstract Value decorateValue(Value value);
	
	public abstract Value getLocalValue(String key);
	
	public abstract void storeLocalValue(String key, Value value);
	
	public abstract void removeLocalValue(String key);
	
	public abstract boolean canHandle(String key);
}
