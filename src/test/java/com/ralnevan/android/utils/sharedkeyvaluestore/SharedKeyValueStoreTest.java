/*
 * Tests the shared key-value store service through its binder interface, in two ways. The first
 * calls it directly, switching the caller's uid to show that an app signed with another
 * certificate cannot read, check or overwrite a value. The second reaches it through a manager
 * that stores local values and fetches remote ones from a bound service. The UidSignatures shadow
 * makes the signature check compare real package signatures, and sign() assigns a certificate to
 * each uid and maps the uid to its package.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.ralnevan.android.utils.apptoappsso.Token;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedKeyValueStoreTest.UidSignatures.class)
public class SharedKeyValueStoreTest {
    /**
     * The same key is used both for direct service calls and for the manager's local and remote
     * lookups.
     */
    static final String KEY = "remember_me_token";

    /** Robolectric answers every uid pair as matching; compare the uids' package signatures instead. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class UidSignatures extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkSignatures(int uid1, int uid2) {
            // Only the first package of each uid is compared, so every uid used here must first be
            // mapped to a package by sign().
            return checkSignatures(getPackagesForUid(uid1)[0], getPackagesForUid(uid2)[0]);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The binder comes straight from onBind, so direct calls on it run in-process.
     */
    final IBinder service = Robolectric.buildService(SharedKeyValueStoreService.class).create().get().onBind(new Intent());
    /**
     * Starts non-null so the final assertNull shows that the callback really delivered null.
     */
    Value delivered = new Value();

    @Before
    public void signApp() {
        // Runs before each test, so this app's own uid always maps to its package with the "0a0b"
        // certificate.
        sign(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()), Process.myUid(), "0a0b");
    }

    PackageInfo sign(PackageInfo info, int uid, String cert) {
        // Each package gets exactly one signature, and its uid is mapped so that
        // checkSignatures(uid, uid) can find the package.
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, info.packageName);
        return info;
    }

    @Test
    public void appSetsGetsAndHasTokenThroughBoundServiceAndOtherSignerIsRefused() throws Exception {
        Intent intent = new Intent("com.ralnevan.android.utils.sharedkeyvaluestore.action.getvalue")
                .addCategory("com.ralnevan.android.utils.sharedkeyvaluestore.category.service").setPackage(app.getPackageName());
        // The action and category resolve to this service through the app's manifest.
        assertEquals(SharedKeyValueStoreService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        PackageInfo other = new PackageInfo();
        other.packageName = "other.signer";
        // Uid 10077 is signed with "0c0d", unlike this app's "0a0b", so it fails the signature
        // check.
        shadowOf(app.getPackageManager()).installPackage(sign(other, 10077, "0c0d"));

        ISharedKeyValueStoreService store = SharedKeyValueStoreStub.asInterface(service);
        store.set(KEY, new Token("t1", app.getPackageName()));
        assertEquals("t1", Token.fromValue(store.get(KEY)).getToken());
        assertTrue(store.has(KEY));

        // From here the service sees the other signer as the caller; get returns an invalid value,
        // has returns false, and set is ignored.
        ShadowBinder.setCallingUid(10077);
        assertFalse(store.get(KEY).isValid());
        assertFalse(store.has(KEY));
        store.set(KEY, new Token("t2", "other.signer"));
        ShadowBinder.setCallingUid(Process.myUid());
        // Back under this app's uid, "t1" is still stored, showing that the other signer's set did
        // not overwrite it.
        assertEquals("t1", Token.fromValue(store.get(KEY)).getToken());
    }

    @Test
    public void rememberMeTokenIsReadBackLocallyAndFromAnotherAppUntilRemoved() {
        new SharedKeyValueStoreManager(app).storeLocalValue(KEY, new Token("rm1", "other.app"));
        // A fresh manager reads the value written by the first one, so the stored value outlives
        // the instance that wrote it.
        SharedKeyValueStoreManager manager = new SharedKeyValueStoreManager(app);
        Token local = Token.fromValue(manager.getLocalValue(KEY));
        assertEquals("rm1", local.getToken());
        assertEquals("other.app", local.getOrigin());

        // Another app's service, reached through the parcel as across processes.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("other.app", SharedKeyValueStoreService.class.getName()), new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding transact sends each call through parcels to the real service, as a
                // call from another process would.
                return service.transact(code, data, reply, flags);
            }
        });
        ValueCallback callback = new ValueCallback() {
            public void deliver(Value value) {
                delivered = value;
            }
        };
        manager.getRemoteValue(KEY, Arrays.asList("other.app"), callback);
        // The remote value is delivered on the main looper, so the looper has to run before
        // delivered is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rm1", ((Token) delivered).getToken());

        manager.removeLocalValue(KEY);
        assertFalse(manager.getLocalValue(KEY).isValid());
        // The other app's binder forwards to the same service whose value was just removed, so the
        // remote lookup now delivers null.
        manager.getRemoteValue(KEY, Arrays.asList("other.app"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(delivered);
    }
}
