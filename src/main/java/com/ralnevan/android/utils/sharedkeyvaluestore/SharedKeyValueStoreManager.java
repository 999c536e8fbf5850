/*
 * Routes key-value operations to a list of ValueStore objects, which holds one TokenStore created
 * at construction. A store is chosen by its canHandle answer for a key or a value type. Local
 * reads, writes and removals hold a lock shared by every manager instance. decorateValue runs
 * without that lock. Remote lookups go to a new ValueLookup, which asks other packages' services
 * and reports back through a ValueCallback.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.content.Context;

import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.apptoappsso.TokenStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SharedKeyValueStoreManager
{
    /**
     * Static, so the local operations of all manager instances are serialized against each other,
     * not just those of one instance.
     */
    private static Object LOCK = new Object();
    private Context context;
    private List stores;

    public SharedKeyValueStoreManager(Context context1)
    {
        context = context1;
        stores = new ArrayList();
        // List order matters, because decorateValue and getLocalValue stop at the first store that
        // accepts.
        stores.add(new TokenStore(context));
    }

    /**
     * Matches on the value's type rather than a key. The first accepting store returns the
     * decorated value, and if no store accepts, the input comes back unchanged.
     */
    public final Value decorateValue(Value value)
    {
        Logger.verbose("SharedKeyValueStoreManager", "decorateValue");
        Iterator iterator = stores.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ValueStore valuestore = (ValueStore)iterator.next();
            if(valuestore.canHandle(value.getType()))
            {
                Logger.verbose("SharedKeyValueStoreManager", (new StringBuilder()).append("decorateValue:").append(value.getType()).toString());
                value = valuestore.decorateValue(value);
                break;
            }
        } while(true);
        return value;
    }

    /**
     * Returns the first accepting store's value, or null when no store accepts the key.
     */
    public final Value getLocalValue(String s)
    {
        Logger.verbose("SharedKeyValueStoreManager", "getLocalValue");
        synchronized(LOCK)
        {
            for(Iterator iterator = stores.iterator(); iterator.hasNext();)
            {
                ValueStore valuestore = (ValueStore)iterator.next();
                if(valuestore.canHandle(s))
                {
                    Logger.verbose("SharedKeyValueStoreManager", (new StringBuilder()).append("getLocalValue:").append(s).toString());
                    Value value1 = valuestore.getLocalValue(s);
                    return value1;
                }
            }
            return null;
        }
    }

    /**
     * Unlike getLocalValue, the loop does not stop at a match, so every accepting store receives
     * the value.
     */
    public final void storeLocalValue(String s, Value value)
    {
        Logger.verbose("SharedKeyValueStoreManager", "storeLocalValue");
        synchronized(LOCK)
        {
            Iterator iterator = stores.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ValueStore valuestore = (ValueStore)iterator.next();
                if(valuestore.canHandle(s))
                {
                    Logger.verbose("SharedKeyValueStoreManager", (new StringBuilder()).append("storeLocalValue:").append(s).toString());
                    valuestore.storeLocalValue(s, value);
                }
            } while(true);
        }
    }

    /**
     * Returns at once, and the result arrives later through the callback. Each call starts a fresh
     * lookup at the first entry of list, and s is sent as the key to each remote service.
     */
    public final void getRemoteValue(String s, List list, ValueCallback valuecallback)
    {
        (new ValueLookup(this, s, list, valuecallback, context)).tryNextPackage();
    }

    /**
     * Every accepting store removes the key, not just the first one.
     */
    public final void removeLocalValue(String s)
    {
        Logger.verbose("SharedKeyValueStoreManager", "removeLocalValue");
        synchronized(LOCK)
        {
            Iterator iterator = stores.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ValueStore valuestore = (ValueStore)iterator.next();
                if(valuestore.canHandle(s))
                {
                    Logger.verbose("SharedKeyValueStoreManager", (new StringBuilder()).append("removeLocalValue:").append(s).toString());
                    valuestore.removeLocalValue(s);
                }
            } while(true);
        }
    }
}
