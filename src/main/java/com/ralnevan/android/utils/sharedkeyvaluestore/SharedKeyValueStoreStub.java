/*
 * Server side of the binder interface. onTransact reads each request in the order the proxy wrote
 * it, checks the interface descriptor, calls the get, set or has a subclass supplies, and writes a
 * no-exception marker followed by any result. asInterface returns the stub itself for an
 * in-process binder and wraps any other binder in a SharedKeyValueStoreProxy.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class SharedKeyValueStoreStub extends Binder
                                              implements ISharedKeyValueStoreService {
    /**
     * Codes shared with the proxy; changing a value or the order breaks callers built against the
     * old numbering.
     */
    static final int TRANSACTION_get = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_set = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_has = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public SharedKeyValueStoreStub() {
        // Registering this object under the descriptor lets queryLocalInterface in asInterface
        // find it when the binder lives in the caller's own process.
        this.attachInterface(this, "com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
    }

    @Override
    public boolean onTransact(int code,
                              Parcel data,
                              Parcel reply,
                              int flags) throws RemoteException {
        switch (code) {
        // Answers the framework's query for the interface descriptor.
        case IBinder.INTERFACE_TRANSACTION: {
            reply.writeString("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            return true;
        }
        case TRANSACTION_get: {
            // Throws SecurityException when the request did not begin with this descriptor.
            data.enforceInterface("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            String arg0;
            arg0 = data.readString();
            Value result = this.get(arg0);
            reply.writeNoException();
            // Uses the proxy's null convention: 1 followed by the Value body, or 0 alone. The
            // writeToParcel methods of Value and Token ignore the return-value flag.
            if (result != null) {
              reply.writeInt(1);
              result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
              reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_has: {
            data.enforceInterface("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            String arg0;
            arg0 = data.readString();
            boolean result = this.has(arg0);
            reply.writeNoException();
            reply.writeInt((result)?(1):(0));
            return true;
        }
        case TRANSACTION_set: {
            data.enforceInterface("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            String arg0;
            Value arg1;
            arg0 = data.readString();
            int checkNull = data.readInt(); // 0: null 1: ref
            if (checkNull != 0) {
                // Decoded as a base Value. TokenStore.decorateValue can rebuild a Token from the cached
                // parcel, but storeLocalValue casts directly and so skips such a value.
                arg1 = (Value)Value.CREATOR.createFromParcel(data);
            } else {
                arg1 = null;
            }
            this.set(arg0, arg1);
            reply.writeNoException();
            return true;
        }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    public static ISharedKeyValueStoreService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Local case: calls go straight to the object without parceling, so a Token stays a Token.
        IInterface iface = binder.queryLocalInterface("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
        if ((iface != null) &&
            (iface instanceof ISharedKeyValueStoreService)) {
            return (ISharedKeyValueStoreService)iface;
        }
        // Remote case: each call is marshalled through transact.
        return new SharedKeyValueStoreProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
