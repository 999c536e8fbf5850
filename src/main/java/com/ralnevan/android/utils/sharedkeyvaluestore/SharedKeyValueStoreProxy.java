/*
 * Client side of the binder interface. Each method writes the interface descriptor and the key
 * into a fresh parcel, sends it under the stub's transaction code, rethrows any remote exception
 * through readException and then decodes the reply. The write order must match what
 * SharedKeyValueStoreStub.onTransact reads. Both parcels are recycled in finally, even when
 * transact throws.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SharedKeyValueStoreProxy implements ISharedKeyValueStoreService {
    private IBinder remote;

    SharedKeyValueStoreProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return remote;
    }

    public final Value get(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Value result;
        try {
            data.writeInterfaceToken("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            data.writeString(key);
            remote.transact(SharedKeyValueStoreStub.TRANSACTION_get, data, reply, 0);
            reply.readException();
            // A leading 1 means a Value body follows. It is decoded with Value.CREATOR, so a Token
            // sent by the service arrives as a base Value whose type reads remember_me_token; its
            // token and origin survive only in the cached bytes, from which
            // TokenStore.decorateValue can rebuild them.
            if (0 != reply.readInt()) {
                result = (Value)Value.CREATOR
                        .createFromParcel(reply);
            } else {
                result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public final boolean has(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            data.writeString(key);
            remote.transact(SharedKeyValueStoreStub.TRANSACTION_has, data, reply, 0);
            reply.readException();
            result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public final void set(String key, Value value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStoreService");
            data.writeString(key);
            // Null is encoded as a 0 flag with no body, which the stub turns back into a null
            // argument.
            if (value != null) {
              data.writeInt(1);
              value.writeToParcel(data, 0);
            } else {
              data.writeInt(0);
            }
            remote.transact(SharedKeyValueStoreStub.TRANSACTION_set, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
