/*
 * Binder contract for reading, writing and testing one shared Value by key;
 * SharedKeyValueStoreStub and SharedKeyValueStoreProxy implement its two sides.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISharedKeyValueStoreService extends IInterface {
    Value get(String type) throws RemoteException;
    void set(String type, Value value) throws RemoteException;
    boolean has(String type) throws RemoteException;
}
