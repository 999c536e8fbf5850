/*
 * Asks a list of packages, one bound service at a time, for the value under a key, and reports the
 * first valid answer. tryNextPackage binds to the package at index. When binding fails or throws,
 * it moves index forward and tries again. A successful bind leads to onServiceConnected, which
 * fetches through the stub, decorates the value via the manager, drops invalid values and calls
 * done. done unbinds, then either posts the value for delivery or moves on to the next package.
 * Only one binding is pending at a time.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.ralnevan.android.utils.Logger;

import java.util.List;

final class ValueLookup
{

    final SharedKeyValueStoreManager manager;
    /**
     * Position in packages of the package being tried. It only grows, and once it reaches
     * packages.size() the lookup ends with null.
     */
    int index;
    /**
     * Used as the key in the remote get call, not as a package to bind.
     */
    final String packageName;
    private final List packages;
    final ValueCallback callback;
    final Context context;
    /**
     * Created on the constructing thread, so that thread needs a Looper, and successful values are
     * delivered on it.
     */
    final Handler handler;

    public ValueLookup(SharedKeyValueStoreManager sharedkeyvaluestoremanager, String s, List list, ValueCallback valuecallback, Context context1)
    {
        manager = sharedkeyvaluestoremanager;
        index = 0;
        packageName = s;
        packages = list;
        callback = valuecallback;
        context = context1;
        handler = new Handler();
    }

    // Unbinds the finished connection, then either delivers the value on the handler or tries the next package
    private void done(Value value, ServiceValueConnection connection)
    {
        Logger.verbose("ServiceManager", (new StringBuilder()).append("done called at ").append(System.currentTimeMillis()).toString());
        // Exceptions from unbindService are only printed, so a failed unbind still lets the lookup
        // continue.
        if(connection.connected)
            try
            {
                context.unbindService(connection);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        // A null value covers a missing value, an invalid value or a failed fetch, and each of
        // them moves on to the next package.
        if(value == null)
        {
            index = 1 + index;
            tryNextPackage();
        } else
        {
            handler.post(new DeliverValue(this, value));
        }
    }

    public final void tryNextPackage()
    {
        do
        {
            Logger.verbose("ServiceManager", (new StringBuilder()).append("execute called at ").append(System.currentTimeMillis()).toString());
            // With packages [A, B], a false bind for A sets index to 1 and tries B. If B also
            // fails, index becomes 2 and the callback receives null.
            if(index < packages.size())
                try
                {
                    Intent intent = new Intent();
                    intent.setAction("com.ralnevan.android.utils.sharedkeyvaluestore.action.getvalue");
                    intent.addCategory("com.ralnevan.android.utils.sharedkeyvaluestore.category.service");
                    intent.setPackage((String)packages.get(index));
                    Logger.debug("ServiceManager", (new StringBuilder()).append("bindService:").append(intent).toString());
                    // Flag 1 is Context.BIND_AUTO_CREATE. A true result only means the bind is
                    // pending, and the value arrives later in onServiceConnected.
                    boolean flag = context.bindService(intent, new ServiceValueConnection(this), 1);
                    Logger.verbose("ServiceManager", (new StringBuilder()).append("bindService returns ").append(flag).toString());
                    if(!flag)
                    {
                        Logger.debug("ServiceManager", (new StringBuilder()).append("Cannot connect remote service:").append((String)packages.get(index)).toString());
                        index = 1 + index;
                        tryNextPackage();
                    }
                    // Returns after a synchronous retry or a pending bind. Only an exception lets
                    // the loop go round again, with index already moved forward.
                    return;
                }
                catch(Exception exception)
                {
                    Logger.debug("ServiceManager", (new StringBuilder()).append("Cannot get remote value from ").append((String)packages.get(index)).toString());
                    index = 1 + index;
                }
            else
            {
                // Unlike a found value, which is posted to the handler, the null result is
                // delivered directly on the calling thread.
                callback.deliver(null);
                return;
            }
        } while(true);
    }

    /**
     * Carries one found value to the callback when the handler runs it.
     */
    static final class DeliverValue
        implements Runnable
    {

        final ValueLookup lookup;
        final Value value;

        public final void run()
        {
            lookup.callback.deliver(value);
        }

        DeliverValue(ValueLookup valuelookup, Value value1)
        {
            lookup = valuelookup;
            value = value1;
        }
    }

    static final class ServiceValueConnection
        implements ServiceConnection
    {

        final ValueLookup lookup;
        /**
         * Set when the service connects and cleared on disconnect. done reads it to decide whether
         * to unbind.
         */
        public boolean connected;
        /**
         * The finally block ensures done runs even when the stub call or decoration throws, so the
         * lookup never stalls on one package.
         */
        public final void onServiceConnected(ComponentName componentName, IBinder ibinder)
        {
            Logger.verbose("ServiceManager::ServiceConnection", (new StringBuilder()).append("onServiceConnected:").append(componentName).toString());
            connected = true;
            Value value = null;
            try
            {
                value = SharedKeyValueStoreStub.asInterface(ibinder).get(lookup.packageName);
                Logger.verbose("ServiceManager::ServiceConnection", (new StringBuilder()).append("got value:").append(value != null ? value.getType() : null).toString());
                value = lookup.manager.decorateValue(value);
                Logger.verbose("ServiceManager::ServiceConnection", (new StringBuilder()).append("got decolated value:").append(value != null ? value.getType() : null).toString());
                // A value that fails isValid is treated as absent, so the next package is asked.
                if(value != null && !value.isValid())
                    value = null;
            }
            catch(Exception exception)
            {
                Logger.error("ServiceManager::ServiceConnection", "Unexpected exception", exception);
            }
            finally
            {
                lookup.done(value, this);
            }
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            connected = false;
        }

        ServiceValueConnection(ValueLookup valuelookup)
        {
            lookup = valuelookup;
            connected = false;
        }


    }


}
