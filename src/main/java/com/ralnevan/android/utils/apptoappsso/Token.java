/*
 * Carries a remember-me credential and the origin it came from as a Value whose type is
 * remember_me_token, the same string TokenStore uses as its key and type. Its parcel form is the
 * Value fields followed by token and then origin. The Parcel constructor reads them back in that
 * order, so the writer and the reader must change together.
 */
package com.ralnevan.android.utils.apptoappsso;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.sharedkeyvaluestore.Value;

public class Token extends Value {
    private String token;
    private String origin;

    /**
     * Returns null both for a null argument and for a Value that is not a Token, such as the base
     * Value the binder stub decodes; callers must check for null.
     */
    public static Token fromValue(Value value) {
        Token someToken = null;
        try {
            someToken = (Token) value;
        } catch (ClassCastException cce) {
            Logger.warn("Token", "Caannot downcast Value to Token.", cce);
        }
        return someToken;
    }

    public Token() {
        super();
        token = "";
        origin = "";
        type = "remember_me_token";
    }

    public Token(String pToken, String pOrigin) {
        super();
        token = pToken;
        origin = pOrigin;
        type = "remember_me_token";
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String pToken) {
        token = pToken;
    }

    public final String getOrigin() {
        return origin;
    }

    public final void setOrigin(String pOrigin) {
        origin = pOrigin;
    }

    /**
     * True only when both strings are non-empty, so a Token from the no-argument constructor is
     * invalid.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(origin);
    }

    // ---Parcel implementation---
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return new Token(in);
        }

        public Object[] newArray(int size) {
            return new Token[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // the token itself is a credential, so only its presence is logged
        Logger.debug("Token", "write to parcel:" + (TextUtils.isEmpty(token) ? "" : "****"));
        dest.writeString(token);
        Logger.debug("Token", "write to parcel:" + origin);
        dest.writeString(origin);
    }

    /**
     * Value(Parcel) consumes the type string first, which leaves the parcel positioned at the
     * token.
     */
    protected Token(Parcel in) {
        super(in);

        token = in.readString();
        Logger.debug("Token", "create from parcel:" + (TextUtils.isEmpty(token) ? "" : "****"));
        origin = in.readString();
        Logger.debug("Token", "create from parcel:" + origin);
    }

}
