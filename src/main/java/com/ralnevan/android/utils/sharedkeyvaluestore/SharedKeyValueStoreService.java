/*
 * Bound service that exposes the shared key value store to other apps over binder. Each call first
 * checks that the calling app's signing certificates match this app's, then works through a
 * TokenStore built from the application context for that call.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.apptoappsso.TokenStore;

public class SharedKeyValueStoreService extends Service {
    private final SharedKeyValueStoreStub stub = new SharedKeyValueStoreStub() {
        public final Value get(String key) {
            Logger.debug("SharedKeyValueStoreService", "get:" + key);
            TokenStore tokenStore = new TokenStore(getApplicationContext());
            if (isCallerSignatureValid(SharedKeyValueStoreService.this)) {
                return tokenStore.getLocalValue(key);
            }
            // A caller that fails the check gets an empty base Value, whose isValid is false,
            // instead of null or an exception.
            return new Value();
        }

        public final void set(String key, Value value) {
            Logger.debug("SharedKeyValueStoreService", "set:" + key + ":" + value.getType());
            TokenStore tokenStore = new TokenStore(getApplicationContext());
            if (isCallerSignatureValid(SharedKeyValueStoreService.this)) {
                tokenStore.storeLocalValue(key, value);
            }
        }

        public final boolean has(String key) {
            Logger.debug("SharedKeyValueStoreService", "has:" + key);
            if (isCallerSignatureValid(SharedKeyValueStoreService.this)) {
                // For remember_me_token this is true only when both the stored token and the
                // stored origin are non-empty.
                return get(key).isValid();
            }
            return false;
        }

        private boolean isCallerSignatureValid(SharedKeyValueStoreService service) {
            // Reads the uid behind the current binder transaction, so the check has to run on the
            // thread that is handling that transaction.
            int callerUid = Binder.getCallingUid();
            int myUid = Process.myUid();
            Logger.debug("SharedKeyValueStoreService", "caller:" + callerUid + ", self:" + myUid);
            final int CERT_SIGNATURE_MATCH = PackageManager.SIGNATURE_MATCH;
            // Any other result, such as differing certificates or an unknown uid, counts as a
            // mismatch.
            if (CERT_SIGNATURE_MATCH == service.getApplicationContext().getPackageManager().checkSignatures(
                    callerUid, myUid)) {
                return true;
            } else {
                Log.v("SharedKeyValueStoreService", "Signature didn't match");
                return false;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("SharedKeyValueStoreService", "onBind:" + intent);
        // Every binding receives this same stub instance.
        return stub;
    }
}
