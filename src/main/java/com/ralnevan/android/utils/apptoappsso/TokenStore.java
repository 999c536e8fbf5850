/*
 * Maps the single key remember_me_token to a Token kept as two strings in app-private
 * SharedPreferences. Other keys are ignored by store and remove and read as null. The binder
 * service builds one per call and delegates get and set to it.
 */
package com.ralnevan.android.utils.apptoappsso;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.sharedkeyvaluestore.Value;
import com.ralnevan.android.utils.sharedkeyvaluestore.ValueStore;

public final class TokenStore implements ValueStore {
    private static final String TOKEN_KEY = "com.ralnevan.android.utils.apptoappsso.tokenkey";
    private static final String ORIGIN_KEY = "com.ralnevan.android.utils.apptoappsso.tokenoriginkey";

    private Context context;

    public TokenStore(Context pContext) {
        context = pContext;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("com.ralnevan.android.utils.apptoappsso", Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds a Token from the bytes a parcel-built Value cached. obtainParcel returns a parcel
     * positioned where that value began, so new Token reads type, token and origin in order. The
     * source Value's cache is cleared, and the temporary parcel is recycled here.
     */
    public final Value decorateValue(Value value) {
        Parcel parcel = value.obtainParcel();
        value.saveParcel(null, 0);
        Value copiedValue = new Token(parcel);
        parcel.recycle();
        return copiedValue;
    }

    public final boolean canHandle(String type) {
        return "remember_me_token".equals(type);
    }

    public final Value getLocalValue(String key) {
        if ("remember_me_token".equals(key)) {
            // Missing entries read as empty strings, so a key that was never stored still returns
            // a Token, one whose isValid is false.
            String token = getPreferences().getString(TOKEN_KEY, "");
            String origin = getPreferences().getString(ORIGIN_KEY, "");
            return new Token(token, origin);
        } else {
            return null;
        }
    }

    public final void removeLocalValue(String key) {
        if ("remember_me_token".equals(key)) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove(TOKEN_KEY);
            editor.remove(ORIGIN_KEY);
            // commit writes synchronously, so the removal is persisted before the method returns.
            editor.commit();
        }
    }

    public final void storeLocalValue(String key, Value value) {
        if (value == null) {
            return;
        }
        if ("remember_me_token".equals(key)) {
            Token token = Token.fromValue(value);
            if (token == null) {
                // Only logged with the value's type; the stored preferences stay unchanged.
                Logger.error("TokenManager", "Cannot store the value to local due to cast error:" + value.getType());
            } else {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString(TOKEN_KEY, token.getToken());
                editor.putString(ORIGIN_KEY, token.getOrigin());
                editor.commit();
            }
        }
    }
}
